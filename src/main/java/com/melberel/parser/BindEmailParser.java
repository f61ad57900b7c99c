/*
 * Parses the reply to an email-binding request into an ApiResult that holds the username and email
 * the server sends back.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.bean.ApiResult;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import org.json.JSONObject;

public class BindEmailParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("BindEmailParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseBindEmail(json);
    }

    public BindEmailParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Only username and email are read; no other field of the ApiResult is set here.
     */
    protected ApiResult parseBindEmail(JSONObject json) {
        ApiResult result = new ApiResult();
        result.setUsername(JsonUtils.getString(json, "username"));
        result.setEmail(JsonUtils.getString(json, "email"));
        return result;
    }
}
