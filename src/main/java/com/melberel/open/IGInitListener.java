/*
 * Outcome of IGSDK.init, called once its init request succeeds or fails.
 */
package com.melberel.open;

public interface IGInitListener {
    void onSuccess(IGInitData initData);

    void onFailed(String errMsg);
}
