/*
 * Maps a user reply to UserData: identity fields, sign, token, session id, the server timestamp
 * and the email-binding flags. On status 200, BaseParser delivers the filled object to the
 * callback.
 */
package com.melberel.parser;

import android.content.Context;

import com.melberel.bean.UserData;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;

import org.json.JSONObject;

public class UserParser extends BaseParser {

    private static final String TAG = LogUtils.getTag("UserParser");

    @Override
    protected Object parseResponse(JSONObject json) {
        return parseUserData(json);
    }

    public UserParser(Context context, int requestCode, ParserCallback callback) {
        super(context, requestCode, callback);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    protected UserData parseUserData(JSONObject json) {
        UserData userData = new UserData();
        // loginType passes 1 as its fallback to JsonUtils.getInt; userid and timestamp are read as
        // longs.
        userData.setLoginType(JsonUtils.getInt(json, "loginType", 1));
        userData.setUserId(JsonUtils.getLong(json, "userid"));
        userData.setUsername(JsonUtils.getString(json, "username"));
        userData.setOpenId(JsonUtils.getString(json, "openid"));
        userData.setSign(JsonUtils.getString(json, "sign"));
        userData.setToken(JsonUtils.getString(json, "token"));
        userData.setSessionId(JsonUtils.getString(json, "sessionid"));
        // The serverflag value is stored as extra.
        userData.setExtra(JsonUtils.getString(json, "serverflag"));
        userData.setTimestamp(JsonUtils.getLong(json, "timestamp"));
        // Both email flags are true only for an exact 1; the bound flag comes from the key
        // bandemailflag.
        userData.setShowBindEmail(JsonUtils.getInt(json, "showbindemail") == 1);
        userData.setEmailBound(JsonUtils.getInt(json, "bandemailflag") == 1);
        userData.setEmail(JsonUtils.getString(json, "email"));
        return userData;
    }

}
