/*
 * Builds InitData from the init reply: server URLs, update and notice flags, support contacts and
 * a list of pay types. The nested servicemsg field is a JSON string that is parsed on its own, so
 * a bad or missing value there leaves the customer-service info unset instead of failing the whole
 * reply. The pay types are not read from the reply; one Google entry is always added.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.bean.CustomService;
import com.melberel.bean.InitData;
import com.melberel.bean.PayType;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InitParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("InitParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseInitData(json);
    }

    public InitParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected InitData parseInitData(JSONObject json) {
        InitData initData = new InitData();
        initData.setContent(JsonUtils.getString(json, "content"));
        initData.setLoginUrl(JsonUtils.getString(json, "loginurl"));
        initData.setBusinessUrl(JsonUtils.getString(json, "businessurl"));
        initData.setReportUrl(JsonUtils.getString(json, "reporturl"));
        // Any non-zero updateflag counts as true.
        initData.setNeedUpdate(JsonUtils.getInt(json, "updateflag") != 0);
        initData.setTipInfo(JsonUtils.getString(json, "tipinfo"));
        initData.setPackageName(JsonUtils.getString(json, "packagename"));
        // nflag and st pass 0 as the fallback to JsonUtils.getInt; the other integers use the
        // two-argument form.
        initData.setNFlag(JsonUtils.getInt(json, "nflag", 0));
        initData.setNUrl(JsonUtils.getString(json, "nurl"));
        initData.setSt(JsonUtils.getInt(json, "st", 0));
        initData.setUaUrl(JsonUtils.getString(json, "uaurl"));
        initData.setServiceEmail(JsonUtils.getString(json, "serviceemail"));
        // Inverted compared with updateflag: a logflag of 0 gives true, and any other value gives
        // false.
        initData.setLogFlag(JsonUtils.getInt(json, "logflag") == 0);

        try {
            // servicemsg holds JSON inside a string, so it needs its own JSONObject. If it cannot
            // be parsed, the error is only logged and setCustomService is never called.
            JSONObject csJson = new JSONObject(JsonUtils.getString(json, "servicemsg"));
            CustomService customService = new CustomService();
            customService.setFacebookTitle(JsonUtils.getString(csJson, "servicefacebooktitle"));
            customService.setFacebook(JsonUtils.getString(csJson, "servicefacebook"));
            customService.setEmailTitle(JsonUtils.getString(csJson, "serviceemailtitle"));
            customService.setEmail(JsonUtils.getString(csJson, "serviceemail"));
            initData.setCustomService(customService);
        } catch (Exception e) {
            LogUtils.e(TAG, "error: ", e);
        }

        // 固定添加Google支付方式
        List<PayType> payTypeList = new ArrayList<PayType>();
        PayType googlePayType = new PayType();
        googlePayType.setTypeId(4);
        googlePayType.setName("Google");
        googlePayType.setRate(1.0F);
        googlePayType.setEnabled(true);
        googlePayType.setDescription("");
        payTypeList.add(googlePayType);
        initData.setPayTypes(payTypeList);

        return initData;
    }
}
