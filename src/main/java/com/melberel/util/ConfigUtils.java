/*
 * Reads one value from the application's manifest meta-data and always returns a string, never
 * null.
 */
package com.melberel.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取AndroidManifest中application的meta-data
 */
public class ConfigUtils {

    public static String getMetaString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A non-string value comes back in its string form, so integer meta-data 5 returns
            // "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (Exception e) {
            LogUtils.w(LogUtils.getTag("ConfigUtils"), "getMetaString: " + key, e);
        }
        // A missing key, missing meta-data, or a failure logged above all return "".
        return "";
    }
}
