/*
 * Hooks a host app forwards into an SDK: Android lifecycle stages, account events such as init,
 * login, logout, switching account and opening the user center, activity results, and sharing
 * Facebook ShareContent.
 */
package com.melberel.callback;

import android.content.Context;
import android.content.Intent;

import com.facebook.share.model.ShareContent;

public interface SdkLifecycle {
    public void onCreate(Context context);

    public void onInit(Context context);

    public void onLogin(Context context);

    public void onLogout(Context context);

    public void onSwitchAccount(Context context);

    public void onStart(Context context);

    public void onStop(Context context);

    public void onRestart(Context context);

    public void onDestroy(Context context);

    public void onPause(Context context);

    public void onResume(Context context);

    public void go2UserCenter(Context context);

    /**
     * The only hook without a Context; it receives the raw activity-result triple.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void share(Context context, ShareContent content);
}
