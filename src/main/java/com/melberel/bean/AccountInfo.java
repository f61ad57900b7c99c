/*
 * Immutable, serializable pair of a username and an integer user type.
 */
package com.melberel.bean;

import java.io.Serializable;

/**
 * 保存在本地的账号
 */
public class AccountInfo implements Serializable {
    /**
     * The version is fixed, so instances serialized earlier can still be read back as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private final String username;
    private final int userType;

    public AccountInfo(String username, int userType) {
        this.username = username;
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public int getUserType() {
        return userType;
    }
}
