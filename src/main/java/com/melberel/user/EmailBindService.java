package com.melberel.user;

import android.content.Context;

import com.melberel.ActivityLauncher;
import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.bean.ApiResult;

/**
 * 绑定邮箱，结果回调在UI线程
 */
public class EmailBindService {

    public static void bind(Context context, String email, final ResultCallback<ApiResult> callback) {
        ApiRequests.bindEmail(context, email, new ResultCallback<ApiResult>() {
            @Override
            public void onError(final int errorCode, final String errorMsg) {
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(errorCode, errorMsg);
                    }
                });
            }

            @Override
            public void onSuccess(final ApiResult data) {
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }
        });
    }
}
