/*
 * Request whose parser is CommonParser. On success, DataManager.logout is run before the caller is
 * notified, so the callback already sees the user state after logout.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.core.DataManager;
import com.melberel.parser.BaseParser;
import com.melberel.parser.CommonParser;

/**
 * 登出，成功后清除当前用户
 */
public class LogoutRequest extends BaseRequest<Void> {

    public LogoutRequest(Context context, int protocol, ResultCallback<Void> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<Void> createParser() {
        return new CommonParser(context, protocol, this);
    }

    @Override
    protected void onSaved(Void data) {
        DataManager.getInstance().logout(context);
    }
}
