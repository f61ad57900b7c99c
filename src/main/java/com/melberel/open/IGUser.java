/*
 * Read-only view of a logged-in user for the game: the open id, token and sign are copied from
 * UserData once, at construction.
 */
package com.melberel.open;

import com.melberel.bean.UserData;

/**
 * 交给游戏的登录用户
 */
public class IGUser {
    private final String openId;
    private final String token;
    private final String sign;

    public IGUser(UserData userData) {
        this.openId = userData.getOpenId();
        this.token = userData.getToken();
        this.sign = userData.getSign();
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getSign() {
        return sign;
    }
}
