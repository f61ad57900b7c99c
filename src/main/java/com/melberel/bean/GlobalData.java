/*
 * Serializable root of the SDK cache, holding app configuration strings, the latest init data, the
 * current user and a Keys holder. InitRequest and LoginRequest replace initData and userData on
 * success and then persist the cache through DataManager.
 */
package com.melberel.bean;

import java.io.Serializable;

/**
 * 全局缓存载体：应用配置、init数据、当前用户
 */
public class GlobalData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;
    private String appKey;
    private String signKey;
    private String packetId;
    /**
     * Null until an init request succeeds.
     */
    private InitData initData;
    /**
     * Null when no user is logged in.
     */
    private UserData userData;
    /**
     * Initialised at construction, so a newly built GlobalData always has a Keys object.
     */
    private Keys keys = new Keys();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public InitData getInitData() {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * 不为null
     */
    public Keys getKeys() {
        return keys;
    }

    /**
     * 各协议组的密钥
     */
    public static class Keys implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Both keys only have getters here, so they keep the values they were given, or null.
         */
        private String sessionKey;
        private String googleKey;

        public String getSessionKey() {
            return sessionKey;
        }

        public String getGoogleKey() {
            return googleKey;
        }
    }
}
