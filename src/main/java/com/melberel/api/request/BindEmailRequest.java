/*
 * Request whose parser is BindEmailParser. On success, it copies the bound email into the cached
 * user and persists the cache.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.bean.ApiResult;
import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.parser.BaseParser;
import com.melberel.parser.BindEmailParser;

/**
 * 绑定邮箱，成功后保存到当前用户
 */
public class BindEmailRequest extends BaseRequest<ApiResult> {

    public BindEmailRequest(Context context, int protocol, ResultCallback<ApiResult> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<ApiResult> createParser() {
        return new BindEmailParser(context, protocol, this);
    }

    @Override
    protected void onSaved(ApiResult data) {
        UserData user = DataManager.getInstance().getUserData(context);
        // If no user is cached, nothing is updated or saved, but the caller's callback still
        // receives the result.
        if (user != null) {
            user.setEmail(data.getEmail());
            user.setEmailBound(true);
            DataManager.getInstance().saveCache(context);
        }
    }
}
