/*
 * Request that yields a single string through FacebookShareParser; the page type is chosen by the
 * protocol passed in.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.parser.BaseParser;
import com.melberel.parser.FacebookShareParser;

/**
 * 按类型取页面地址（分享链接、用户中心）
 */
public class FetchInfoRequest extends BaseRequest<String> {

    public FetchInfoRequest(Context context, int protocol, ResultCallback<String> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<String> createParser() {
        return new FacebookShareParser(context, protocol, this);
    }
}
