package com.melberel.helper;

import android.content.Context;

import com.melberel.ActivityLauncher;
import com.melberel.open.IGPayListener;

/**
 * Reports the end of a payment to the IGPayListener that IGSDK.pay kept, once, on the UI thread.
 * Nothing is reported when the pay cache was cleared.
 */
public class PayStateHelper {

    public static void onPaySuccess(Context ctx) {
        final IGPayListener listener = UserDataStore.getInstance().takePayListener();
        if (listener != null) {
            ActivityLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    public static void onPayError(Context ctx, final String msg) {
        final IGPayListener listener = UserDataStore.getInstance().takePayListener();
        if (listener != null) {
            ActivityLauncher.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(msg);
                }
            });
        }
    }
}
