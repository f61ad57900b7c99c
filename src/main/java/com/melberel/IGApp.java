/*
 * Boots the SDK when the app process starts. ActivityLauncher is initialised first, then the
 * Facebook share plugin is registered with the result router under its request code, then
 * AppsFlyer is initialised with this application.
 */
package com.melberel;

import android.app.Application;

import com.melberel.analytics.AppsFlyerManager;
import com.melberel.plugin.ActivityResultRouter;
import com.melberel.plugin.FacebookSharePlugin;

/**
 * SDK的Application：启动时准备ActivityLauncher、插件和AppsFlyer
 */
public class IGApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityLauncher.init(this);
        ActivityResultRouter.getInstance().register(FacebookSharePlugin.getInstance(),
                FacebookSharePlugin.REQUEST_CODE);
        AppsFlyerManager.getInstance().init(this);
    }
}
