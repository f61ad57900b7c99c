/*
 * Mutable payment description the game fills in for IGSDK.pay, which passes the price, product id,
 * server id, product name and order on to GooglePayActivity.
 */
package com.melberel.open;

/**
 * 游戏的支付信息
 */
public class IGPayInfo {
    private float price;
    private String productId;
    private String productName;
    private String serverId;
    private String extra;
    private String order;

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    @Override
    public String toString() {
        // Lists all six fields including extra. Strings are quoted even when null, and price
        // prints as a float, so 6 shows as 6.0.
        return "IGPayInfo{price=" + price + ", productId='" + productId + "', productName='" + productName
                + "', serverId='" + serverId + "', extra='" + extra + "', order='" + order + "'}";
    }
}
