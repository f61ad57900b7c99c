/*
 * Static facade the game calls for init, login, account switching, the user center, payment, role
 * data reporting, Facebook sharing, the exit dialog and lifecycle forwarding. It reads saved state
 * through DataManager and makes server calls through ApiRequests, wrapping in UiThreadCallback the
 * results the game waits on. init must succeed before login, and login must succeed before the
 * user center, pay and sharing work, because those methods check DataManager's init data or login
 * state first. The login listener is kept in a static field so switchAccount can report back to it
 * later.
 */
package com.melberel.open;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.facebook.share.model.ShareLinkContent;
import com.melberel.analytics.AppsFlyerManager;
import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.api.UiThreadCallback;
import com.melberel.bean.AccountInfo;
import com.melberel.bean.GlobalData;
import com.melberel.bean.InitData;
import com.melberel.bean.UserData;
import com.melberel.callback.SdkLifecycle;
import com.melberel.core.DataManager;
import com.melberel.google.GooglePayActivity;
import com.melberel.helper.UserDataStore;
import com.melberel.plugin.ActivityResultRouter;
import com.melberel.plugin.FacebookSharePlugin;
import com.melberel.ui.activity.BindEmailActivity;
import com.melberel.ui.activity.CommonWebActivity;
import com.melberel.ui.view.EwDialog;
import com.melberel.util.AppUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.ResourceUtil;
import com.melberel.util.ToastUtil;

/**
 * SDK对游戏的入口。回调都在UI线程。
 */
public class IGSDK {
    /**
     * 用户中心页面在fetchInfo中的类型
     */
    public static final int USER_CENTER_INFO_TYPE = 0;

    private static final String TAG = LogUtils.getTag("IGSDK");

    /**
     * Set by each login call, even one that then fails, and read by switchAccount. It stays null
     * until login is first called, and in that case a switch is not reported.
     */
    private static IGLoginListener loginListener;

    /**
     * 保存配置、激活设备（仅首次）并取得init数据
     */
    public static void init(Activity activity, IGConfig config, final IGInitListener listener) {
        Context context = activity.getApplicationContext();
        DataManager dataManager = DataManager.getInstance();
        dataManager.init(context);
        GlobalData globalData = dataManager.getGlobalData(context);
        globalData.setAppId(config.getAppId());
        globalData.setSignKey(config.getSignKey());
        globalData.setPacketId(config.getPackageId());
        // The config is saved to the cache before either request is sent.
        dataManager.saveCache(context);

        // Activation's outcome is only logged and does not affect the listener, and its callback
        // is not moved to the UI thread.
        ApiRequests.activate(context, new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "activate: %d %s", errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Void data) {
                LogUtils.i(TAG, "activate: success");
            }
        });
        ApiRequests.init(context, new UiThreadCallback<InitData>(new ResultCallback<InitData>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onFailed(errorMsg);
            }

            @Override
            public void onSuccess(InitData data) {
                // The game receives an empty IGInitData; the server's InitData is not passed on.
                listener.onSuccess(new IGInitData());
            }
        }));
    }

    /**
     * 登录本机账号：没有保存的账号时快速注册，否则登录上次的账号
     */
    public static void login(final Activity activity, final IGLoginListener listener) {
        loginListener = listener;
        final Context context = activity.getApplicationContext();
        // Init data is checked first, so a login before a successful init fails at once, on the
        // calling thread, with the ig_error_not_init string.
        if (DataManager.getInstance().getInitData(context) == null) {
            listener.onFailed(ResourceUtil.getString(context, "ig_error_not_init"));
            return;
        }
        AccountInfo account = UserDataStore.getInstance().getLastAccount();
        // With no saved account, a fast registration is sent with an empty username; otherwise the
        // saved username is used. The password is always empty.
        final boolean fastReg = account == null;
        ApiRequests.login(context, fastReg ? "" : account.getUsername(), "", fastReg,
                new UiThreadCallback<UserData>(new ResultCallback<UserData>() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        listener.onFailed(errorMsg);
                    }

                    @Override
                    public void onSuccess(UserData user) {
                        UserDataStore.getInstance().save(user);
                        AccountInfo info = new AccountInfo(user.getUsername(), user.getLoginType());
                        // Seconds since the epoch, so 12345678 ms becomes "12345"; the same value
                        // is used for both sign-up and login tracking.
                        String time = String.valueOf(System.currentTimeMillis() / 1000L);
                        // Sign-up is tracked only for a fast registration, while login is tracked
                        // on every success.
                        if (fastReg) {
                            AppsFlyerManager.getInstance().trackSignUp(context, user, info, time);
                        }
                        AppsFlyerManager.getInstance().trackLogin(context, user, info, time);
                        // The bind-email screen is started before the game hears of the login.
                        if (user.isShowBindEmail() && !user.isEmailBound()) {
                            BindEmailActivity.launch(activity);
                        }
                        listener.onSuccess(new IGUser(user));
                    }
                }));
    }

    /**
     * 登出当前用户并忘记保存的账号，之后由游戏重新登录
     */
    public static void switchAccount(Activity activity) {
        final Context context = activity.getApplicationContext();
        // Shared end of every path: the saved account is forgotten and the login listener, if any,
        // is told to switch.
        final Runnable switchDone = new Runnable() {
            @Override
            public void run() {
                UserDataStore.getInstance().forgetLastAccount();
                if (loginListener != null) {
                    loginListener.onSwitchAccount();
                }
            }
        };
        // When nobody is logged in, no logout request is sent and the switch finishes at once.
        if (!DataManager.getInstance().isLoggedIn(context)) {
            switchDone.run();
            return;
        }
        ApiRequests.logout(context, new UiThreadCallback<Void>(new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed logout still completes the switch, so the saved account is forgotten
                // either way.
                LogUtils.w(TAG, "logout: %d %s", errorCode, errorMsg);
                switchDone.run();
            }

            @Override
            public void onSuccess(Void data) {
                switchDone.run();
            }
        }));
    }

    /**
     * 打开服务器给出的用户中心页面
     */
    public static void go2UserCenter(final Activity activity) {
        // Type 0 asks the server for the user center URL, which opens in the SDK's web activity
        // titled with the app name; errors are shown as a toast.
        fetchPage(activity, USER_CENTER_INFO_TYPE, new ResultCallback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                ToastUtil.show(activity, errorMsg);
            }

            @Override
            public void onSuccess(String url) {
                CommonWebActivity.start(activity, AppUtils.getAppName(activity), url);
            }
        });
    }

    /**
     * 需要已登录；回调在UI线程
     */
    private static void fetchPage(Activity activity, int type, final ResultCallback<String> callback) {
        Context context = activity.getApplicationContext();
        if (!DataManager.getInstance().isLoggedIn(context)) {
            // The not-logged-in error uses code 0 and is delivered at once on the caller's thread,
            // not through UiThreadCallback.
            callback.onError(0, ResourceUtil.getString(context, "ig_error_not_login"));
            return;
        }
        ApiRequests.fetchInfo(context, type, new UiThreadCallback<String>(callback));
    }

    /**
     * 需要已登录。结果经PayStateHelper回到listener
     */
    public static void pay(Activity activity, IGPayInfo payInfo, IGPayListener listener) {
        // A logged-out user fails at once with ig_error_not_login, and no listener is stored.
        if (!DataManager.getInstance().isLoggedIn(activity)) {
            listener.onFail(ResourceUtil.getString(activity, "ig_error_not_login"));
            return;
        }
        // The listener is parked before the pay screen starts, replacing any earlier one.
        // PayStateHelper later takes it once to report success or failure.
        UserDataStore.getInstance().setPayListener(listener);
        GooglePayActivity.start(activity, payInfo.getPrice(), payInfo.getProductId(), payInfo.getServerId(),
                payInfo.getProductName(), payInfo.getOrder());
    }

    /**
     * 上报角色数据，未登录时不上报
     */
    public static void collectData(Activity activity, IGCollectInfo collectInfo) {
        // Role data is skipped without a callback when no user is logged in, and server results
        // are only logged.
        if (!DataManager.getInstance().isLoggedIn(activity)) {
            LogUtils.w(TAG, "collectData: not logged in");
            return;
        }
        ApiRequests.collectInfo(activity, collectInfo, new ResultCallback<Void>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LogUtils.w(TAG, "collectData: %d %s", errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Void data) {
                LogUtils.i(TAG, "collectData: success");
            }
        });
    }

    /**
     * 取服务器给出的分享链接，交给Facebook分享插件
     */
    public static void shareByFacebook(final Activity activity, int type, final IGShareListener listener) {
        fetchPage(activity, type, new ResultCallback<String>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                listener.onFail(errorMsg);
            }

            @Override
            public void onSuccess(String url) {
                // The fetched URL becomes a link share, and the listener is set on the plugin
                // before share starts.
                ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
                FacebookSharePlugin.getInstance().setShareListener(listener);
                FacebookSharePlugin.getInstance().share(activity, content);
            }
        });
    }

    public static void exit(Activity activity, final IGExitListener listener) {
        // Cancel only dismisses the dialog; the exit listener is called only after the confirm
        // button dismisses it.
        EwDialog.show(activity, null, ResourceUtil.getString(activity, "ig_exit_tip"),
                ResourceUtil.getString(activity, "ig_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, ResourceUtil.getString(activity, "ig_sure"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onExit();
                    }
                });
    }

    public static void onCreate(Activity activity) {
        // Each lifecycle call is forwarded to every registered plugin in registration order, using
        // a copied list.
        for (SdkLifecycle plugin : ActivityResultRouter.getInstance().getPlugins()) {
            plugin.onCreate(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (SdkLifecycle plugin : ActivityResultRouter.getInstance().getPlugins()) {
            plugin.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (SdkLifecycle plugin : ActivityResultRouter.getInstance().getPlugins()) {
            plugin.onPause(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        for (SdkLifecycle plugin : ActivityResultRouter.getInstance().getPlugins()) {
            plugin.onDestroy(activity);
        }
    }

    /**
     * 交给注册了该请求码的插件，被接收时返回true
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns false when no plugin registered this request code, leaving the result to the
        // game.
        return ActivityResultRouter.getInstance().route(activity, requestCode, resultCode, data);
    }
}
