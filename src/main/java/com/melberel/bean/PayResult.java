/*
 * Reply of the order call. Only the order id has a getter, and GooglePayManager reads it to start
 * the Play purchase and to tag tracking events.
 */
package com.melberel.bean;

/**
 * 下单接口的结果
 */
public class PayResult {
    private String url;
    private String method;
    private String order;
    private String signKey;
    private String parameter;
    private String typeId;
    private String callbackUrl;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }
}
