/*
 * Reports an outcome: the data on success, or an error code with its message.
 */
package com.melberel.callback;

public interface Callback<T> {
    void onSuccess(T data);

    void onError(int errorCode, String errorMsg);
}
