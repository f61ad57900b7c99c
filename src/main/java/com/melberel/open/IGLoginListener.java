/*
 * Results of IGSDK.login; onSwitchAccount is fired by IGSDK.switchAccount.
 */
package com.melberel.open;

public interface IGLoginListener {
    void onSuccess(IGUser user);

    void onCancel();

    void onFailed(String errMsg);

    void onSwitchAccount();
}
