/*
 * Request that asks the server for the Google product list, parsed by GooglePayProductParser. It
 * saves nothing and hands the list straight to the caller.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.bean.GoogleProductInfo;
import com.melberel.parser.BaseParser;
import com.melberel.parser.GooglePayProductParser;

import java.util.List;

/**
 * 查询Google商品列表
 */
public class QueryProductsRequest extends BaseRequest<List<GoogleProductInfo>> {

    public QueryProductsRequest(Context context, int protocol, ResultCallback<List<GoogleProductInfo>> callback) {
        super(context, protocol, callback);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<List<GoogleProductInfo>> createParser() {
        return new GooglePayProductParser(context, protocol, this);
    }
}
