/*
 * Two app-level helpers: reading the application's display label, and handing an APK file to the
 * system package installer.
 */
package com.melberel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppUtils {

    /**
     * 应用名（application的label），取不到时返回""
     */
    public static String getAppName(Context context) {
        try {
            // Any failure, such as a missing label, is caught and turned into "".
            return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 把apk交给系统安装器
     */
    public static void installApk(Activity activity, File apk) {
        // A null activity, a null file or a file not on disk does nothing, with no error reported.
        if (activity == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
