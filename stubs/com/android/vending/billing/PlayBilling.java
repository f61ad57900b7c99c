/*
 * Stand-in for Google Play in-app billing (the Play Store's billing service and its purchase
 * screen), which these machines lack. It keeps owned, unconsumed items per package and consumes
 * them. The purchase screen answers unpaid (user cancelled, nothing bought) unless a test has
 * called setPaid(true).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBilling {

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String BUY_INTENT = "BUY_INTENT";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    /** Package name -> product id -> purchase data JSON of the owned, unconsumed item. */
    private static final Map<String, Map<String, String>> owned = new HashMap<>();
    /** Purchase token -> purchase data JSON of every purchase made, consumed or not. */
    private static final Map<String, String> purchases = new HashMap<>();
    private static boolean paid;
    private static int failingConsumes;
    private static int orderCount;

    /** Tests only: whether the purchase screen ends with a payment. */
    public static synchronized void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Tests only: the next count consumes answer 6 (error) and keep the item. */
    public static synchronized void failNextConsumes(int count) {
        failingConsumes = count;
    }

    public static int isBillingSupported() {
        return 0;
    }

    /** RESPONSE_CODE 0 with the purchase screen's Intent in BUY_INTENT, or 7 when the item is owned. */
    public static synchronized Bundle getBuyIntent(String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (ownedBy(packageName).containsKey(sku)) {
            bundle.putInt(RESPONSE_CODE, 7);
            return bundle;
        }
        Intent intent = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku)
                .putExtra("type", type).putExtra("developerPayload", developerPayload);
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putParcelable(BUY_INTENT, intent);
        return bundle;
    }

    /** The answer of the purchase screen started with buyIntent: unpaid cancels, paid owns the item. */
    public static synchronized Instrumentation.ActivityResult answer(Intent buyIntent) throws JSONException {
        Intent data = new Intent();
        if (!paid) {
            data.putExtra(RESPONSE_CODE, 1);
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
        }
        String packageName = buyIntent.getStringExtra("packageName");
        String sku = buyIntent.getStringExtra("sku");
        long time = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject()
                .put("orderId", "GPA." + time + "-" + (++orderCount))
                .put("productId", sku)
                .put("purchaseTime", time)
                .put("purchaseToken", token)
                .put("developerPayload", buyIntent.getStringExtra("developerPayload"))
                .toString();
        ownedBy(packageName).put(sku, purchase);
        purchases.put(token, purchase);
        data.putExtra(RESPONSE_CODE, 0);
        data.putExtra(INAPP_PURCHASE_DATA, purchase);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
    }

    /**
     * What Play's server-side API tells the developer's server about a purchase token (its
     * purchase data, developerPayload included, consumed or not); null for an unknown token.
     */
    public static synchronized String getPurchase(String purchaseToken) {
        return purchases.get(purchaseToken);
    }

    /** RESPONSE_CODE 0 with the purchase data of every owned, unconsumed item. */
    public static synchronized Bundle getPurchases(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, 0);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, new ArrayList<>(ownedBy(packageName).values()));
        return bundle;
    }

    /** 0 when consumed, 8 when no owned item has the token, 6 while tests make consumes fail. */
    public static synchronized int consumePurchase(String packageName, String purchaseToken) throws JSONException {
        Map<String, String> items = ownedBy(packageName);
        for (Map.Entry<String, String> item : items.entrySet()) {
            if (new JSONObject(item.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                if (failingConsumes > 0) {
                    failingConsumes--;
                    return 6;
                }
                items.remove(item.getKey());
                return 0;
            }
        }
        return 8;
    }

    private static Map<String, String> ownedBy(String packageName) {
        Map<String, String> items = owned.get(packageName);
        if (items == null) {
            items = new LinkedHashMap<>();
            owned.put(packageName, items);
        }
        return items;
    }
}
