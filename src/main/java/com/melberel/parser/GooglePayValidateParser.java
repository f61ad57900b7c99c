/*
 * Turns the server's check of a purchase receipt into a Boolean that is true only when checkresult
 * equals 1. A status other than 200 never reaches this method, so false means the server answered
 * but did not confirm the receipt.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import org.json.JSONObject;

/**
 * Google Pay 支付凭证验证解析器。
 */
public class GooglePayValidateParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("GooglePayValidateParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseCheckResult(json);
    }

    public GooglePayValidateParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected Boolean parseCheckResult(JSONObject json) {
        return JsonUtils.getInt(json, "checkresult") == 1;
    }
}
