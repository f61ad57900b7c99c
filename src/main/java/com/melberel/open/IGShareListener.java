/*
 * Outcome of IGSDK.shareByFacebook; URL fetch errors arrive through onFail.
 */
package com.melberel.open;

public interface IGShareListener {
    void onSuccess();

    void onCancel();

    void onFail(String errMsg);
}
