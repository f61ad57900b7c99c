/*
 * Wraps another ResultCallback so that both success and error reach it on the main thread through
 * ActivityLauncher.runOnUiThread. If the result already arrives on the main thread, it is
 * delivered synchronously; from any other thread, it is posted.
 */
package com.melberel.api;

import com.melberel.ActivityLauncher;

/**
 * 把请求结果交到UI线程上的回调
 */
public class UiThreadCallback<T> implements ResultCallback<T> {

    private final ResultCallback<T> callback;

    public UiThreadCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onError(final int errorCode, final String errorMsg) {
        // The parameters are final so the anonymous Runnable can capture them for delivery later
        // on the main thread.
        ActivityLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onSuccess(final T data) {
        ActivityLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
            }
        });
    }
}
