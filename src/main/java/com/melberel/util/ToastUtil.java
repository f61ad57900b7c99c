package com.melberel.util;

import android.content.Context;
import android.widget.Toast;

import com.melberel.ActivityLauncher;

/**
 * Toasts may be asked for from any thread (network callbacks, the page's JavaScript); they are
 * shown on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        showToast(context, msg, false);
    }

    public static void showToast(Context context, final String msg, final boolean longDuration) {
        final Context appContext = context.getApplicationContext();
        ActivityLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, msg,
                        longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
