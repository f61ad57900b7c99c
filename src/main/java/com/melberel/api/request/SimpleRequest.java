/*
 * Request for any protocol whose reply only signals success or failure, parsed by CommonParser
 * with no data and no local side effects.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.parser.BaseParser;
import com.melberel.parser.CommonParser;

/**
 * 只关心成败的请求
 */
public class SimpleRequest extends BaseRequest<Void> {

    public SimpleRequest(Context context, int protocol, ResultCallback<Void> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<Void> createParser() {
        return new CommonParser(context, protocol, this);
    }
}
