/*
 * Receives a request's outcome, either an error code and message or typed data.
 */
package com.melberel.api;

public interface ResultCallback<T> {

	void onError(int errorCode, String errorMsg);

	void onSuccess(T data);

}
