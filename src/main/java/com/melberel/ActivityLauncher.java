/*
 * Tracks the application context and the most recently created or resumed Activity through
 * lifecycle callbacks, and offers helpers to start activities and to run work on the main thread.
 * init must run before getContext returns anything but null or any activity is tracked. Activity
 * state is kept in static fields shared by every caller.
 */
package com.melberel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 持有应用Context与当前Activity，负责启动页面和切换到UI线程
 */
public class ActivityLauncher {

    /**
     * Set once by init; being the application context, it lives as long as the process.
     */
    private static Context appContext;
    /**
     * Most recently created or resumed Activity, or null after that Activity is destroyed; it can
     * briefly point at a paused or stopped Activity.
     */
    private static Activity currentActivity;
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static void init(Application app) {
        appContext = app.getApplicationContext();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Destroying an older Activity must not wipe out a newer one that was resumed
                // after it, so the field is only cleared when it still refers to the destroyed
                // instance.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    public static Context getContext() {
        return appContext;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * 在UI线程时立即执行，否则投递到主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // Already on the main thread: the Runnable runs synchronously, before this method returns;
        // otherwise it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void start(Context context, Class<?> clazz) {
        start(context, new Intent(context, clazz));
    }

    /**
     * 非Activity的Context需要新任务栈
     */
    public static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // context, such as the application context returned by getContext.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开拨号界面，不直接拨出
     */
    public static void callPhone(Context context, String phone) {
        // The number is appended as is, so "123" becomes the URI "tel:123".
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }
}
