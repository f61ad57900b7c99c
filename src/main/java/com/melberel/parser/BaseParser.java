/*
 * Base for response parsers that turn a server reply string into a result for a ParserCallback.
 * parse URL-decodes the body unless the subclass turns that off, reads it as JSON and branches on
 * the status field. Status 200 hands the object to the subclass's parseResponse and delivers what
 * it returns; any other status delivers the server's error code and message. Any exception along
 * the way is reported as ERROR_JSON_PARSE instead.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.api.ErrorMessages;
import com.melberel.core.Constants;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 解析器基类
 */
public abstract class BaseParser<T> {

    protected int requestCode;
    protected Context context;
    protected ParserCallback<T> callback;

    public BaseParser(Context context, int requestCode, ParserCallback<T> callback) {
        this.requestCode = requestCode;
        // Keeps the application context rather than the one passed in, so a parser held by a
        // pending request does not keep an Activity alive.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * 分发成功结果
     *
     * @param data 结果数据
     */
    protected void deliverSuccess(T data) {
        // A null callback is allowed, and the result is then dropped.
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * 分发错误
     *
     * @param errorCode 错误码
     */
    protected void deliverErrorCode(int errorCode) {
        // Gets the message text for the code from ErrorMessages, using the stored context.
        deliverError(errorCode, ErrorMessages.getMessage(context, errorCode));
    }

    /**
     * 分发错误
     *
     * @param errorCode    错误码
     * @param errorMessage 错误提示
     */
    protected void deliverError(int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    /**
     * 解析返回json，若服务器返回状态码为200，则解析数据，否则分发错误。
     *
     * @param response Json字符串
     */
    public void parse(String response) {

        // 响应中可能包含token、签名等敏感信息，不写入日志
        LogUtils.i(getLogTag(), requestCode + ": Response received");
        // If decoding fails, the original response is kept and parsing goes on with it.
        if (needsUrlDecode() && !StringUtils.isEmpty(response)) {
            try {
                response = URLDecoder.decode(response, Constants.Network.encoding);
            } catch (Exception e) {
                LogUtils.w(getLogTag(), requestCode + ": URLDecode error: ", e);
            }
        }

        try {
            JSONObject json = new JSONObject(response);
            // getInt throws if status is missing or not a number, and the catch turns that into a
            // parse error. The same catch wraps parseResponse and onSuccess, so an exception
            // thrown in either is also reported as ERROR_JSON_PARSE, and onError can then follow
            // onSuccess.
            if (json.getInt("status") == 200) {
                T data = parseResponse(json);
                deliverSuccess(data);
            } else {
                // An error reply must carry both error and errorMsg; if either is missing, getInt
                // or getString throws and ERROR_JSON_PARSE is delivered instead.
                deliverError(json.getInt("error"), json.getString("errorMsg"));
            }
        } catch (Exception e) {
            LogUtils.e(getLogTag(), requestCode + ": JsonParse error: ", e);
            deliverErrorCode(ErrorMessages.ERROR_JSON_PARSE);
        }
    }

    protected abstract T parseResponse(JSONObject json);

    /**
     * 获取日志tag
     *
     * @return 日志tag
     */
    protected abstract String getLogTag();

    /**
     * 是否需要URLDecode
     *
     * @return true表示需要URLDecode
     */
    protected boolean needsUrlDecode() {
        // Decoding is on by default; a subclass returns false when the raw body must be read as
        // is.
        return true;
    }
}
