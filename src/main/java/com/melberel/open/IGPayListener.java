/*
 * Receives the result of IGSDK.pay; PayStateHelper calls onSuccess or onFail.
 */
package com.melberel.open;

public interface IGPayListener {
    void onSuccess();

    void onCancel();

    void onFail(String errMsg);
}
