/*
 * Mutable input for placing an order, set by the game and read by the pay request and
 * GooglePayManager. price and payAmount are separate fields.
 */
package com.melberel.bean;

/**
 * 下单信息。setCents设置的是支付金额(payAmount)，setDesc是商品描述(subject)，setExtra是透传参数(customInfo)
 */
public class PayInfo {
    private PayType payType;
    /**
     * GooglePayManager reports this value, not payAmount, to AppsFlyer on purchase start and on
     * success.
     */
    private float price;
    private float payAmount;
    /**
     * Used both as the Play product id in GooglePayHelper.pay and in the AppsFlyer events.
     */
    private String productId;
    private String subject;
    private String customInfo;
    /**
     * Passed to GooglePayHelper.pay along with the order.
     */
    private String serverId;

    public PayType getPayType() {
        return payType;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPayAmount() {
        return payAmount;
    }

    public void setCents(float payAmount) {
        this.payAmount = payAmount;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getSubject() {
        return subject;
    }

    public void setDesc(String subject) {
        this.subject = subject;
    }

    public String getCustomInfo() {
        return customInfo;
    }

    public void setExtra(String customInfo) {
        this.customInfo = customInfo;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
