/*
 * Builds a PayResult that describes how to open a payment: url, method, order number, signing key,
 * extra parameters and pay type id. Unlike the other parsers, it turns off BaseParser's URL
 * decoding of the whole body and decodes only the url field.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.bean.PayResult;
import com.melberel.core.Constants;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.net.URLDecoder;

import org.json.JSONObject;

public class PayDataParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("PayDataParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parsePayData(json);
    }

    public PayDataParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected PayResult parsePayData(JSONObject json) {
        PayResult result = new PayResult();
        String payUrl = JsonUtils.getString(json, "url");
        // An empty url skips decoding. If decoding fails, the raw url is kept and only the stack
        // trace is printed.
        if (!StringUtils.isEmpty(payUrl)) {
            try {
                payUrl = URLDecoder.decode(payUrl, Constants.Network.encoding);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.setUrl(payUrl);
        result.setMethod(JsonUtils.getString(json, "method"));
        result.setOrder(JsonUtils.getString(json, "ordernum"));
        result.setSignKey(JsonUtils.getString(json, "signkey"));
        result.setParameter(JsonUtils.getString(json, "parameter"));
        result.setTypeId(JsonUtils.getString(json, "typeid"));

        // setCallbackUrl is called only when the reply has a callbackurl key.
        if (json.has("callbackurl")) {
            result.setCallbackUrl(JsonUtils.getString(json, "callbackurl"));
        }

        return result;
    }

    /**
     * Decoding the whole body would also change parameter and signkey, which this parser stores
     * exactly as received; only url is decoded, in parsePayData.
     */
    @Override
    protected boolean needsUrlDecode() {
        return false;
    }
}
