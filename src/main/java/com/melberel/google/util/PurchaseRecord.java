/*
 * Parses one purchase's data JSON and keeps the raw text for toString.
 */
package com.melberel.google.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play billing describes it in its purchase data JSON.
 */
public class PurchaseRecord {

    private final String json;
    private final String orderId;
    private final String productId;
    private final long purchaseTime;
    private final String token;

    public PurchaseRecord(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        // optString and optLong give "" and 0 when orderId or purchaseTime are absent, while
        // getString throws JSONException for a missing productId or purchaseToken, so a record
        // without those two never exists.
        orderId = o.optString("orderId");
        productId = o.getString("productId");
        purchaseTime = o.optLong("purchaseTime");
        token = o.getString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseRecord" + json;
    }
}
