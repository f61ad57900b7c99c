/*
 * Sends an email-binding request through ApiRequests, wrapping the caller's callback in
 * UiThreadCallback so the result reaches it on the UI thread.
 */
package com.melberel.user;

import android.content.Context;

import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.api.UiThreadCallback;
import com.melberel.bean.ApiResult;

/**
 * 绑定邮箱，结果回调在UI线程
 */
public class EmailBindService {

    public static void bind(Context context, String email, ResultCallback<ApiResult> callback) {
        ApiRequests.bindEmail(context, email, new UiThreadCallback<ApiResult>(callback));
    }
}
