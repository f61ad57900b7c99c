/*
 * Bind-email result; only the email is read back, by BindEmailRequest when it updates the cached
 * user.
 */
package com.melberel.bean;

/**
 * 绑定邮箱接口的结果
 */
public class ApiResult {
    private String username;
    private String email;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
