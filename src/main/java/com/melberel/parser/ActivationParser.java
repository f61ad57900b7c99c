/*
 * Parses the activation reply: on status 200 it reports success with a null payload, because
 * parseActivation reads nothing from the JSON.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.util.LogUtils;

import org.json.JSONObject;

public class ActivationParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("ActivationParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseActivation(json);
    }

    public ActivationParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Always returns null, so onSuccess receives null and only the fact of success carries
     * meaning.
     */
    protected Void parseActivation(JSONObject json) {
        return null;
    }
}
