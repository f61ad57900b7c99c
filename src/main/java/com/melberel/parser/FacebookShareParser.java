/*
 * Takes the share link from the url field of a successful reply and delivers it as a String.
 * BaseParser URL-decodes the whole body first, so the link reaches the callback already decoded.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import org.json.JSONObject;

/**
 * Facebook 分享链接解析器。
 */
public class FacebookShareParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("FacebookShareParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseFacebookUrl(json);
    }

    public FacebookShareParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected String parseFacebookUrl(JSONObject json) {
        return JsonUtils.getString(json, "url");
    }
}
