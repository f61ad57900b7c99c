/*
 * Places an order on the server with PayDataParser parsing the reply. customInfo is held only to
 * be logged next to the new order id after success.
 */
package com.melberel.api.request;

import android.content.Context;

import com.melberel.api.ResultCallback;
import com.melberel.bean.PayResult;
import com.melberel.parser.BaseParser;
import com.melberel.parser.PayDataParser;
import com.melberel.util.LogUtils;

/**
 * 向服务器下单，customInfo是游戏的透传订单信息
 */
public class CreateOrderRequest extends BaseRequest<PayResult> {
    private static final String TAG = LogUtils.getTag("CreateOrderRequest");

    /**
     * Not sent by this class; send's parameter map carries whatever reaches the server.
     */
    private final String customInfo;

    public CreateOrderRequest(Context context, int protocol, String customInfo, ResultCallback<PayResult> callback) {
        super(context, protocol, callback);
        this.customInfo = customInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected BaseParser<PayResult> createParser() {
        return new PayDataParser(context, protocol, this);
    }

    @Override
    protected void onSaved(PayResult data) {
        // Runs before the caller's callback, so the log line comes before any reaction to the
        // order.
        LogUtils.i(TAG, "order %s created for %s", data.getOrder(), customInfo);
    }
}
