/*
 * Request for any login protocol, parsed by UserParser. The returned UserData becomes the current
 * user in global data and is persisted before the caller's callback runs.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.parser.BaseParser;
import com.melberel.parser.UserParser;

/**
 * 登录（快速注册、账号、Facebook），成功后保存用户
 */
public class LoginRequest extends BaseRequest<UserData> {

    public LoginRequest(Context context, int protocol, ResultCallback<UserData> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<UserData> createParser() {
        return new UserParser(context, protocol, this);
    }

    @Override
    protected void onSaved(UserData data) {
        DataManager.getInstance().getGlobalData(context).setUserData(data);
        DataManager.getInstance().saveCache(context);
    }
}
