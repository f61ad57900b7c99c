/*
 * Request for the init protocol parsed by InitParser. On success, the result is stored in global
 * data and the cache is persisted before the caller hears of it.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.bean.InitData;
import com.melberel.core.DataManager;
import com.melberel.parser.BaseParser;
import com.melberel.parser.InitParser;

/**
 * 初始化，成功后保存init数据
 */
public class InitRequest extends BaseRequest<InitData> {

    public InitRequest(Context context, int protocol, ResultCallback<InitData> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<InitData> createParser() {
        return new InitParser(context, protocol, this);
    }

    @Override
    protected void onSaved(InitData data) {
        // getUrl reads init data for every non-init protocol, so this step has to finish before
        // those requests can find their addresses.
        DataManager.getInstance().getGlobalData(context).setInitData(data);
        DataManager.getInstance().saveCache(context);
    }
}
