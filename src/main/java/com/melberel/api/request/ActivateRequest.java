/*
 * Request for the activate protocol whose parser is ActivationParser. On success, before the
 * caller's callback runs, it writes a flag into preferences.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.core.Constants;
import com.melberel.parser.ActivationParser;
import com.melberel.parser.BaseParser;
import com.melberel.util.PrefsUtils;

/**
 * 激活设备，成功后记下已激活
 */
public class ActivateRequest extends BaseRequest<Void> {

    public ActivateRequest(Context context, int protocol, ResultCallback<Void> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<Void> createParser() {
        return new ActivationParser(context, protocol, this);
    }

    @Override
    protected void onSaved(Void data) {
        // The stored value is the string "1" under Constants.CacheKeys.activationKey; this happens
        // inside BaseRequest.onSuccess, so the flag is written before the callback fires.
        PrefsUtils.getInstance(context).putString(Constants.CacheKeys.activationKey, "1");
    }
}
