/*
 * Routes named requests from a web page's JavaScript to native handlers and hands a string back to
 * the caller. jsToAndroid logs and returns whatever dispatchFunction picks: a JSON object for the
 * user, device and package queries, the raw app id, the request text itself for the unread-count
 * call, and null for the actions (toast, clipboard, dial, open scheme, download). Query handlers
 * read the shared GlobalData held by DataManager. The action handlers catch their own parse
 * errors, so only failures outside those try blocks reach the catch in jsToAndroid.
 */
package com.melberel.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.melberel.ActivityLauncher;
import com.melberel.api.ErrorMessages;
import com.melberel.bean.GlobalData;
import com.melberel.core.Constants;
import com.melberel.core.DataManager;
import com.melberel.core.Constants.Paths;
import com.melberel.download.DownloadInfo;
import com.melberel.download.DownloadListener;
import com.melberel.download.DownloadManager;
import com.melberel.download.DownloadRequest;
import com.melberel.util.AppUtils;
import com.melberel.util.DeviceUtils;
import com.melberel.util.JsonUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.Md5Utils;
import com.melberel.util.NetworkUtils;
import com.melberel.util.StringUtils;
import com.melberel.util.ToastUtil;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Name under which WebViewHelper registers its page client as a JavaScript interface, so pages
     * reach it through this global name.
     */
    public static final String JS_INTERFACE_NAME = "SdkItemClickListener";

    /**
     * Function names a page may pass to jsToAndroid; any other name makes dispatchFunction return
     * null.
     */
    private static final String FUNC_GET_USER_INFO = "getUserInfo";
    private static final String FUNC_GET_DEVICE_INFO = "getDeviceInfo";
    private static final String FUNC_GET_PACKAGE_INFO = "getPackageInfo";
    private static final String FUNC_GET_APP_ID = "getAppId";
    private static final String FUNC_CLIP_TEXT = "clipText";
    private static final String FUNC_TOAST = "toast";
    private static final String FUNC_CALL = "call";
    private static final String FUNC_SCHEME = "scheme";
    private static final String FUNC_DOWNLOAD = "download";
    /**
     * Public, unlike the other names, so code outside this class can refer to it.
     */
    public static final String FUNC_SET_UNREAD_MSG_COUNT = "setUnreadMsgCount";

    private static final String TAG = LogUtils.getTag("JS2Android");

    // Entry point for calls coming from the page's JavaScript; returns null on any error.
    public static String jsToAndroid(Activity activity, String function, String jsonData) {
        try {
            // A null function name makes the String switch in dispatchFunction throw
            // NullPointerException. That is caught below and becomes a null result, as does any
            // failure a handler does not catch itself.
            String result = dispatchFunction(activity, function, jsonData);
            LogUtils.d(TAG, "JS2And: result: " + result);
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "JS2Android Error...");
        }

        return null;
    }

    /**
     * Takes a Context, yet handleScheme starts activities with it; jsToAndroid always passes an
     * Activity here, so startActivity needs no new-task flag.
     */
    private static String dispatchFunction(Context context, String function, String jsonData) {
        LogUtils.d(TAG, "dispatchFunction: function = [" + function + "], param = [" + jsonData + "]");

        switch (function) {
            case FUNC_GET_USER_INFO:
                return buildUserInfo(context);
            case FUNC_GET_DEVICE_INFO:
                return buildDeviceInfo(context);
            case FUNC_GET_PACKAGE_INFO:
                return buildPackageInfo(context);
            case FUNC_GET_APP_ID:
                return getAppId(context);
            case FUNC_CLIP_TEXT:
                return handleClipText(context, jsonData);
            case FUNC_TOAST:
                return handleToast(context, jsonData);
            case FUNC_CALL:
                return handleCall(context, jsonData);
            case FUNC_SCHEME:
                return handleScheme(context, jsonData);
            case FUNC_DOWNLOAD:
                return handleDownload(context, jsonData);
            case FUNC_SET_UNREAD_MSG_COUNT:
                return handleUnreadMsgCount(context, jsonData);
            default:
                return null;
        }
    }

    /**
     * The whole jsonData string is used as the URL, not a field read from JSON; empty text or a
     * URL failing isSdkFileUrl is dropped. The download is queued on the shared DownloadManager,
     * so this returns null at once and the page gets no progress or result; only onComplete acts.
     */
    private static String handleDownload(Context context, String url) {
        if (StringUtils.isEmpty(url) || !isSdkFileUrl(url)) {
            return null;
        }

        File downloadDir = new File(Paths.downloadDir);
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloading(DownloadInfo info) {

            }

            @Override
            public void onComplete(DownloadInfo info) {
                File file = info.getFile();
                // Downloaded APKs are handed to the installer right away
                if (file.getName().endsWith(".apk")) {
                    // Uses the activity that is current when the download finishes, which may
                    // differ from the one that asked for it.
                    AppUtils.installApk(ActivityLauncher.getCurrentActivity(), file);
                }
            }

            @Override
            public void onCancel(DownloadInfo info, String error) {

            }

            @Override
            public void onInterrupt(DownloadInfo info, String error) {

            }
        };
        DownloadRequest request = new DownloadRequest(url, downloadDir, listener);
        DownloadManager.getInstance().enqueue(request);
        return null;
    }

    // Only files of the SDK server's own site, fetched over https, are downloaded for the page.
    private static boolean isSdkFileUrl(String url) {
        Uri uri = Uri.parse(url);
        String site = Uri.parse(Constants.ServerUrls.initUrl).getHost();
        site = site.substring(site.indexOf('.') + 1);
        String host = uri.getHost();
        return "https".equals(uri.getScheme()) && host != null
                && (host.equals(site) || host.endsWith("." + site));
    }

    /**
     * Expects JSON such as {"scheme": "..."}; bad JSON or a missing or empty value ends with null
     * and nothing is opened.
     */
    private static String handleScheme(final Context context, String result) {
        String scheme = null;
        try {
            scheme = JsonUtils.getString(new JSONObject(result), "scheme");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(scheme)) {
            return null;
        }

        final String uri = scheme;

        // The intent is started later on the UI thread, so this method returns null before
        // anything is opened.
        ActivityLauncher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Checking queryIntentActivities first avoids ActivityNotFoundException from
                // startActivity when no installed app handles the URI; such a URI is ignored
                // without notice.
                if (canResolveIntent(context, it)) {
                    context.startActivity(it);
                }
            }
        });
        return null;
    }

    private static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> list =
                context.getPackageManager().queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }

    /**
     * Reads "phone" from the JSON and passes it to ActivityLauncher.callPhone; any parse or launch
     * failure is only logged as a warning.
     */
    private static String handleCall(Context context, String result) {
        try {
            String phone = JsonUtils.getString(new JSONObject(result), "phone");
            ActivityLauncher.callPhone(context, phone);
        } catch (Exception ex) {
            LogUtils.w(TAG, "call: ", ex);
        }
        return null;
    }


    /**
     * Returned as the bare string, not wrapped in JSON like the other query results.
     */
    private static String getAppId(Context context) {
        return DataManager.getInstance().getGlobalData(context).getAppId();
    }


    private static String handleToast(Context context, String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            String message = JsonUtils.getString(jObj, "toast");
            // Only duration 1 selects a long toast; 0, 2 or any other value gives a short one.
            int duration = JsonUtils.getInt(jObj, "duration");
            boolean longDuration = (duration == 1);
            showToastMessage(context, message, longDuration);
        } catch (Exception ex) {
            LogUtils.w(TAG, "toast: ", ex);
        }
        return null;
    }

    /**
     * Reads the label, text and toast keys; copyTextAndToast supplies defaults for empty ones.
     */
    private static String handleClipText(Context context, String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            String label = JsonUtils.getString(jObj, "label");
            String text = JsonUtils.getString(jObj, "text");
            String toast = JsonUtils.getString(jObj, "toast");
            copyTextAndToast(context, label, text, toast);
        } catch (Exception ex) {
            LogUtils.w(TAG, "clipText: ", ex);
        }
        return null;
    }

    /**
     * A failing put skips the remaining puts, so the page may get a partial object, at worst "{}".
     */
    private static String buildPackageInfo(Context context) {
        GlobalData globalData = DataManager.getInstance().getGlobalData(context);
        JSONObject jResult = new JSONObject();
        try {
            jResult.put("appId", globalData.getAppId());
            jResult.put("packageId", globalData.getPacketId());
            jResult.put("packageVersion", DeviceUtils.getPackageVersion(context));
            jResult.put("packageName", context.getPackageName());
            jResult.put("sdkVersionCode", ErrorMessages.SDK_VERSION_ID);
            jResult.put("sdkVersionName", Constants.Version.sdkVersion);
        } catch (Exception ex) {
            LogUtils.w(TAG, "getPackageInfo: ", ex);
        }
        return jResult.toString();
    }

    private static String buildUserInfo(Context context) {
        GlobalData globalData = DataManager.getInstance().getGlobalData(context);
        // Login state decides which keys appear. org.json's put with a null value removes the key,
        // so a logged-out user yields only isLogin (0), appid and appname.
        int isLogin = DataManager.getInstance().isLoggedIn(context) ? 1 : 0;
        JSONObject jResult = new JSONObject();
        try {
            jResult.put("isLogin", isLogin);
            jResult.put("userID", isLogin == 0 ? null : Long.valueOf(globalData.getUserData().getUserId()));
            jResult.put("userName", isLogin == 0 ? null : globalData.getUserData().getUsername());
            jResult.put("appid", globalData.getAppId());
            jResult.put("appname", AppUtils.getAppName(context));
            // signKey is the MD5 that sign builds from userId, token, username, packet id, SDK
            // version and device id, in that order; username + "" turns a null name into the text
            // "null".
            jResult.put(
                    "signKey",
                    isLogin == 0
                            ? null
                            : sign(
                            String.valueOf(globalData.getUserData().getUserId()),
                            globalData.getUserData().getToken(),
                            globalData.getUserData().getUsername() + "",
                            globalData.getPacketId(),
                            Constants.Version.sdkVersion,
                            DeviceUtils.getDeviceId(context)));
        } catch (Exception ex) {
            LogUtils.w(TAG, "getUserInfo: ", ex);
        }
        return jResult.toString();
    }

    private static String buildDeviceInfo(Context context) {
        JSONObject jResult = new JSONObject();
        try {
            jResult.put("deviceNumber", DeviceUtils.getDeviceId(context));
            jResult.put("deviceMuf", DeviceUtils.getManufacturer());
            jResult.put("deviceType", DeviceUtils.getModel());
            jResult.put("deviceNetwork", getNetworkTypeName(context));
            // Putting null removes the key, so deviceSystemID never appears in the result.
            jResult.put("deviceSystemID", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jResult.toString();
    }

    /**
     * Maps the NetworkUtils enum to the lowercase labels the page receives; no connection becomes
     * "invalid", and any type without a case here becomes "unknown".
     */
    private static String getNetworkTypeName(Context context) {
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
        switch (networkType) {
            case NETWORK_3G:
                return "3g";
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_4G:
                return "4g";
            case NETWORK_2G:
                return "2g";
            case NETWORK_NO:
                return "invalid";
            default:
                return "unknown";
        }
    }

    private static void copyTextAndToast(Context context, String label, String text, String toast) {
        if (context == null) {
            return;
        }

        // An empty label falls back to the fixed default, and null or empty text becomes "", so
        // copyToClipboard never receives null for either.
        label = StringUtils.isEmpty(label) ? "ewlabel" : label;
        text = StringUtils.isEmpty(text) ? "" : text;
        StringUtils.copyToClipboard(context, label, text);

        // The confirmation toast is optional and is always shown as a long toast.
        if (!StringUtils.isEmpty(toast)) {
            showToastMessage(context, toast, true);
        }
    }

    private static void showToastMessage(Context context, String message, boolean longDuration) {
        ToastUtil.showToast(context, message, longDuration);
    }

    // Joins the parts with a fixed separator and returns the MD5 of the result ("" on failure).
    private static String sign(String... strings) {
        String result = "";
        // A null varargs array, as in sign((String[]) null), returns "" without hashing.
        if (null != strings) {
            StringBuilder sbStr = new StringBuilder();
            for (String string : strings) {
                // The separator goes only between parts, so ("1", "tok") hashes "1|*&^~|tok"; a
                // null part is appended as the text "null".
                if (sbStr.length() > 0) {
                    sbStr.append("|*&^~|");
                }
                sbStr.append(string);
            }
            try {
                result = Md5Utils.toMD5(sbStr.toString());
            } catch (Exception e) {
                e.printStackTrace();
                result = "";
            }
        }
        return result;
    }

    /**
     * Hands the request text back unchanged, so jsToAndroid returns exactly what the page sent.
     */
    private static String handleUnreadMsgCount(Context context, String jsonData) {
        return jsonData;
    }
}
