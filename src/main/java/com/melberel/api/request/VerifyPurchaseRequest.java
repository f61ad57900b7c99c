/*
 * Request that checks a Google purchase with the server. GooglePayValidateParser turns the reply
 * into a Boolean passed to the caller unchanged.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.parser.BaseParser;
import com.melberel.parser.GooglePayValidateParser;

/**
 * 验证Google订单，成功时给出是否有效
 */
public class VerifyPurchaseRequest extends BaseRequest<Boolean> {

    public VerifyPurchaseRequest(Context context, int protocol, ResultCallback<Boolean> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<Boolean> createParser() {
        return new GooglePayValidateParser(context, protocol, this);
    }
}
