/*
 * Pending Google purchase that can be converted to and from a JSON string with toJson and
 * fromJson. Round-tripping keeps every field, except that null strings come back as null and a
 * missing purchaseTime comes back as 0.
 */
package com.melberel.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待验证的Google订单，以json保存在记录文件中
 */
public class OrderInfo {
    private String order;
    private String serverId;
    private String productId;
    private String token;
    private long purchaseTime;
    /**
     * It has no setter, so it only gets a value through fromJson.
     */
    private String googleOrderNum;

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getGoogleOrderNum() {
        return googleOrderNum;
    }

    /**
     * With Android's org.json, putting a null value removes the key, so null fields are left out
     * of the text instead of being written as JSON null.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("order", order);
        json.put("serverId", serverId);
        json.put("productId", productId);
        json.put("token", token);
        json.put("purchaseTime", purchaseTime);
        json.put("googleOrderNum", googleOrderNum);
        return json.toString();
    }

    /**
     * Throws JSONException if the text is not a JSON object; any missing string key gives null
     * through the null fallback, and a missing purchaseTime gives 0.
     */
    public static OrderInfo fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        OrderInfo info = new OrderInfo();
        info.order = json.optString("order", null);
        info.serverId = json.optString("serverId", null);
        info.productId = json.optString("productId", null);
        info.token = json.optString("token", null);
        info.purchaseTime = json.optLong("purchaseTime");
        info.googleOrderNum = json.optString("googleOrderNum", null);
        return info;
    }

    @Override
    public String toString() {
        // Token and googleOrderNum are left out of this text.
        return "OrderInfo{order='" + order + "', serverId='" + serverId + "', productId='" + productId
                + "', purchaseTime=" + purchaseTime + "}";
    }
}
