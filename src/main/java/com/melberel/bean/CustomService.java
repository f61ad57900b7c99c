/*
 * Serializable holder for contact entries, each a title plus a value, for Facebook and email; it
 * is filled only through setters.
 */
package com.melberel.bean;

import java.io.Serializable;

/**
 * 客服信息
 */
public class CustomService implements Serializable {
    private static final long serialVersionUID = 1L;

    private String facebookTitle;
    private String facebook;
    private String emailTitle;
    private String email;

    public void setFacebookTitle(String facebookTitle) {
        this.facebookTitle = facebookTitle;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setEmailTitle(String emailTitle) {
        this.emailTitle = emailTitle;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
