/*
 * Serializable payment method taken from init data, with an id, name, rate, enabled flag,
 * description and optional Google key.
 */
package com.melberel.bean;

import java.io.Serializable;

/**
 * 支付方式。typeId即支付类型（4为Google），也是下单时上报的paytype
 */
public class PayType implements Serializable {
    private static final long serialVersionUID = 1L;

    private int typeId;
    private String name;
    private float rate;
    private boolean enabled;
    private String description;
    private String googlePublicKey;

    /**
     * Returns typeId; the getter and the setter have different names.
     */
    public int getType() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * init数据不带公钥，为空时GooglePayHelper改用manifest中的GOOGLE_PAY_KEY
     */
    public String getGooglePublicKey() {
        return googlePublicKey;
    }
}
