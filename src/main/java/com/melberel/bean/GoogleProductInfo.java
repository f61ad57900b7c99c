/*
 * Immutable description of one product, holding its price, the game-side id and the Google product
 * id. Only toString exposes its values.
 */
package com.melberel.bean;

/**
 * Google商品：价格、游戏商品id、Google商品id
 */
public class GoogleProductInfo {
    private final float price;
    private final String cpGood;
    private final String googleGood;

    public GoogleProductInfo(float price, String cpGood, String googleGood) {
        this.price = price;
        this.cpGood = cpGood;
        this.googleGood = googleGood;
    }

    @Override
    public String toString() {
        return "GoogleProductInfo{price=" + price + ", cpGood='" + cpGood + "', googleGood='" + googleGood + "'}";
    }
}
