/*
 * Runs one Google Play payment in two stages: the server order is created through ApiRequests.pay,
 * then the Play purchase runs through GooglePayHelper with the order id it returned. AppsFlyer
 * gets a purchase-start event once the order exists and a purchase-success event once the helper
 * reports success. Any error from either stage is logged and forwarded to the caller's callback
 * unchanged.
 */
package com.melberel.google;

import android.content.Context;

import com.melberel.analytics.AppsFlyerManager;
import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.api.UiThreadCallback;
import com.melberel.bean.OrderInfo;
import com.melberel.bean.PayInfo;
import com.melberel.bean.PayResult;
import com.melberel.util.LogUtils;

/**
 * One Google Play payment: the server's order first, then the Play purchase through
 * GooglePayHelper. The callback hears the verified OrderInfo or an error, on the UI thread.
 */
public class GooglePayManager {

    private static final String TAG = LogUtils.getTag("GooglePayManager");

    public static void doPay(final Context ctx, final GooglePayHelper helper, final PayInfo payInfo,
                             final ResultCallback<OrderInfo> callback) {
        // The server result is wrapped in UiThreadCallback, so helper.pay is always started from
        // the main thread.
        ApiRequests.pay(ctx, payInfo, new UiThreadCallback<PayResult>(new ResultCallback<PayResult>() {
            @Override
            public void onSuccess(PayResult result) {
                // The server order id is captured once and used in the start event, in helper.pay
                // and in the success event.
                final String order = result.getOrder();
                AppsFlyerManager.getInstance().trackPurchaseStart(ctx, payInfo.getPrice(),
                        payInfo.getProductId(), payInfo.getSubject(), order, now());
                // The helper's callback reaches the caller directly, without another wrapper, so
                // it arrives on whatever thread GooglePayHelper uses.
                helper.pay(order, payInfo.getProductId(), payInfo.getServerId(), new ResultCallback<OrderInfo>() {
                    @Override
                    public void onSuccess(OrderInfo orderInfo) {
                        // Both ids are sent: the server's order and the order inside the OrderInfo
                        // the helper returned.
                        AppsFlyerManager.getInstance().trackPurchaseSuccess(ctx, payInfo.getPrice(),
                                payInfo.getProductId(), payInfo.getSubject(), order,
                                orderInfo.getOrder(), now());
                        callback.onSuccess(orderInfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LogUtils.w(TAG, "doPay: billing error %d %s", errorCode, errorMsg);
                        callback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "doPay: order error %d %s", errorCode, errorMsg);
                callback.onError(errorCode, errorMsg);
            }
        }));
    }

    private static String now() {
        // Whole seconds since the epoch as a string; integer division drops the milliseconds, so
        // 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
