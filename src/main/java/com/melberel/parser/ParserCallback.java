/*
 * Receives a parser's outcome: onSuccess with the parsed value, or onError with a code and a
 * message.
 */
package com.melberel.parser;

public interface ParserCallback<T> {
    void onSuccess(T data);

    void onError(int errorCode, String errorMsg);
}
