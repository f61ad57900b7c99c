/*
 * Parses replies where only success or failure matters: on status 200 the callback gets null, and
 * otherwise BaseParser delivers the server's error.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.util.LogUtils;

import org.json.JSONObject;

public class CommonParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("CommonParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseCommon(json);
    }

    public CommonParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected Void parseCommon(JSONObject json) {
        // 仅作为回调标记使用，不解析数据
        return null;
    }
}
