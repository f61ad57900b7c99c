/*
 * Immutable set of three values the game passes to IGSDK.init, which copies them into GlobalData
 * and saves the cache.
 */
package com.melberel.open;

/**
 * 初始化配置：应用id、签名密钥、包id
 */
public class IGConfig {
    private final String appId;
    private final String signKey;
    private final String packageId;

    public IGConfig(String appId, String signKey, String packageId) {
        this.appId = appId;
        this.signKey = signKey;
        this.packageId = packageId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getPackageId() {
        return packageId;
    }
}
