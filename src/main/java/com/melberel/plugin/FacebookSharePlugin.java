/*
 * Shares a link by sending its URL as plain text to the Facebook app, then turns the activity
 * result into one call on a listener. Callers set the listener, then call share with an Activity
 * context. share either starts the Facebook activity under REQUEST_CODE or reports failure at
 * once. Both the later onActivityResult and that immediate failure go through finish, which hands
 * the listener its single outcome. onDestroy drops a pending listener, and the other lifecycle
 * callbacks do nothing.
 */
package com.melberel.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.share.model.ShareContent;
import com.melberel.callback.SdkLifecycle;
import com.melberel.open.IGShareListener;
import com.melberel.util.LogUtils;

/**
 * Facebook分享插件：交给Facebook应用分享链接，结果经ActivityResultRouter回到这里
 */
public class FacebookSharePlugin implements SdkLifecycle {
    public static final int REQUEST_CODE = 64207;
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private static final String TAG = LogUtils.getTag("FacebookSharePlugin");
    /**
     * A single shared instance holds one listener for every caller, so setting a second listener
     * before a result arrives replaces the first.
     */
    private static final FacebookSharePlugin instance = new FacebookSharePlugin();

    private IGShareListener shareListener;

    public static FacebookSharePlugin getInstance() {
        return instance;
    }

    /**
     * 下一次share的结果交给它
     */
    public void setShareListener(IGShareListener listener) {
        shareListener = listener;
    }

    @Override
    public void share(Context context, ShareContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(content.getContentUrl()));
        // A non-Activity context cannot start an activity for a result, and an empty query means
        // no installed activity of the Facebook package accepts this intent; both end the share
        // here.
        if (!(context instanceof Activity)
                || context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            LogUtils.w(TAG, "share: Facebook app not found");
            // RESULT_FIRST_USER is neither RESULT_OK nor RESULT_CANCELED, so finish routes it to
            // onFail with this message.
            finish(Activity.RESULT_FIRST_USER, "Facebook app not installed");
            return;
        }
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passed in settles the pending listener, whatever its request code; a code
        // such as 2 gives onFail("Facebook share failed: 2").
        finish(resultCode, "Facebook share failed: " + resultCode);
    }

    private void finish(int resultCode, String failMessage) {
        // The listener is read and cleared before it is called, so it gets one outcome at most. A
        // later result, for example after the app was missing, finds null and is dropped.
        IGShareListener listener = shareListener;
        shareListener = null;
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onFail(failMessage);
        }
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onInit(Context context) {
    }

    @Override
    public void onLogin(Context context) {
    }

    @Override
    public void onLogout(Context context) {
    }

    @Override
    public void onSwitchAccount(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @Override
    public void onRestart(Context context) {
    }

    /**
     * 页面销毁后不会再有分享结果
     */
    @Override
    public void onDestroy(Context context) {
        shareListener = null;
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void go2UserCenter(Context context) {
    }
}
