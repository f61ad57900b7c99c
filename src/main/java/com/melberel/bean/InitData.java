/*
 * Serializable result of the init call, filled field by field through setters. The three addresses
 * drive BaseRequest.getUrl, and payTypes lists the payment methods on offer.
 */
package com.melberel.bean;

import java.io.Serializable;
import java.util.List;

/**
 * init接口返回的数据
 */
public class InitData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Default target for any protocol that is not activate, init, pay, verify, products or collect
     * info.
     */
    private String loginUrl;
    /**
     * Target of the pay, verify-purchase and Google-products protocols.
     */
    private String businessUrl;
    /**
     * Target of the collect-info protocol only.
     */
    private String reportUrl;
    private boolean needUpdate;
    private String tipInfo;
    private String packageName;
    private int nFlag;
    private String nUrl;
    private int st;
    private String uaUrl;
    private String serviceEmail;
    private boolean logFlag;
    /**
     * CustomService is Serializable too, which keeps this whole object serializable.
     */
    private CustomService customService;
    /**
     * May be null when the init reply carried no payment methods.
     */
    private List<PayType> payTypes;

    public void setContent(String content) {
        this.content = content;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getBusinessUrl() {
        return businessUrl;
    }

    public void setBusinessUrl(String businessUrl) {
        this.businessUrl = businessUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public void setTipInfo(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setNFlag(int nFlag) {
        this.nFlag = nFlag;
    }

    public void setNUrl(String nUrl) {
        this.nUrl = nUrl;
    }

    public void setSt(int st) {
        this.st = st;
    }

    public void setUaUrl(String uaUrl) {
        this.uaUrl = uaUrl;
    }

    public void setServiceEmail(String serviceEmail) {
        this.serviceEmail = serviceEmail;
    }

    public void setLogFlag(boolean logFlag) {
        this.logFlag = logFlag;
    }

    public void setCustomService(CustomService customService) {
        this.customService = customService;
    }

    public List<PayType> getPayTypes() {
        return payTypes;
    }

    public void setPayTypes(List<PayType> payTypes) {
        this.payTypes = payTypes;
    }
}
