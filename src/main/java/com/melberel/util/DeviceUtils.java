/*
 * Collects device and app facts for the rest of the SDK. The identifier methods build on each
 * other: getImei falls back to getDeviceId, and getDeviceCode hashes both. The telephony and Wi-Fi
 * reads catch failures, such as a missing permission, and give "" or a fallback.
 */
package com.melberel.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息。系统不给的值（无权限、无SIM卡）返回""
 */
public class DeviceUtils {
    private static final String TAG = LogUtils.getTag("DeviceUtils");
    private static final String DEVICE_ID_KEY = "device_id";

    /**
     * ANDROID_ID；系统没有时生成一个并保存，之后一直使用它
     */
    public static String getDeviceId(Context context) {
        // ANDROID_ID is preferred when the system has one.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id is kept in preferences under DEVICE_ID_KEY, so later calls return the
        // same value for as long as that stored value remains.
        PrefsUtils prefs = PrefsUtils.getInstance(context);
        id = prefs.getString(DEVICE_ID_KEY, "");
        if (StringUtils.isEmpty(id)) {
            // A random UUID with its dashes removed gives 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.putString(DEVICE_ID_KEY, id);
        }
        return id;
    }

    /**
     * 设备码：IMEI与设备id的MD5
     */
    public static String getDeviceCode(Context context) {
        // Because getImei itself falls back to the device id, a device without a readable IMEI
        // hashes "id|id".
        return Md5Utils.toMD5(getImei(context) + "|" + getDeviceId(context));
    }

    /**
     * IMEI，读不到时用设备id
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // This may throw without the phone-state permission; the catch below sends that case
            // to the device-id fallback as well.
            String imei = tm.getDeviceId();
            if (!StringUtils.isEmpty(imei)) {
                return imei;
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "getImei: " + e);
        }
        return getDeviceId(context);
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            LogUtils.d(TAG, "getImsi: " + e);
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            LogUtils.d(TAG, "getMac: " + e);
            return "";
        }
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The values come from the current display metrics, for example "1080x1920".
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 应用的versionName，取不到时返回""
     */
    public static String getPackageVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getSysVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
