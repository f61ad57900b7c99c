/*
 * Serializable record of the logged-in user. LoginRequest stores it as the current user, and
 * BindEmailRequest later updates email and emailBound in place.
 */
package com.melberel.bean;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class UserData implements Serializable {
    private static final long serialVersionUID = 1L;

    private int loginType;
    private long userId;
    private String username;
    private String openId;
    private String sign;
    private String token;
    private String sessionId;
    private String extra;
    /**
     * Only set here, never read.
     */
    private long timestamp;
    private boolean showBindEmail;
    private boolean emailBound;
    private String email;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isShowBindEmail() {
        return showBindEmail;
    }

    public void setShowBindEmail(boolean showBindEmail) {
        this.showBindEmail = showBindEmail;
    }

    public boolean isEmailBound() {
        return emailBound;
    }

    public void setEmailBound(boolean emailBound) {
        this.emailBound = emailBound;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        // Sign, token, sessionId and email are left out of this text.
        return "UserData{userId=" + userId + ", username='" + username + "', openId='" + openId
                + "', loginType=" + loginType + ", emailBound=" + emailBound + "}";
    }
}
