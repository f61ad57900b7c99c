package com.melberel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.helper.UserDataStore;
import com.melberel.open.IGSDK;
import com.melberel.open.IGShareListener;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.ui.activity.CommonWebActivity;
import com.melberel.util.DeviceUtils;
import com.melberel.webview.WebViewHelper;
import com.telnora.rsyj.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Facebook share, the user center page and the page's JavaScript bridge, from the game's calls on. */
@RunWith(RobolectricTestRunner.class)
public class ShareWebTest {

    /**
     * The activity registered as the share target; share intents are recognised by its package
     * name.
     */
    private static final ComponentName FACEBOOK = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");

    private SdkServerStandIn server;
    private MainActivity main;
    /**
     * Shadow of the package manager, used to make the share target and scheme handlers resolvable.
     */
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        server = SdkServerStandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        packages = shadowOf(main.getPackageManager());
        UserDataStore.getInstance().forgetLastAccount(); // a fresh server knows no saved account
        main.SDKInit();
        // Each step waits for its Unity message, so login starts only after init has reported.
        await(() -> unity("OnSDKInit"));
        main.SDKLogin();
        await(() -> unity("OnSDKLoginHttpRequest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedLinkReachesGame() throws Exception {
        installFacebook();
        // Type 2 appears as the type query parameter of the shared URL, next to the logged-in
        // user's id.
        main.SDKShare("{\"type\":2}");
        Intent share = started(i -> FACEBOOK.getPackageName().equals(i.getPackage()));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://h5.studio.example/info?type=2&userid=" + userId(), share.getStringExtra(Intent.EXTRA_TEXT));
        // Passing RESULT_OK back to MainActivity is what produces the OnSDKShareSuccess message to
        // Unity.
        shadowOf(main).receiveResult(share, Activity.RESULT_OK, null);
        assertEquals("{\"func\":\"OnSDKShareSuccess\"}", await(() -> unity("OnSDKShareSuccess")));
    }

    @Test
    public void cancelledShareTellsListener() throws Exception {
        installFacebook();
        Supplier<String> result = share();
        Intent share = started(i -> FACEBOOK.getPackageName().equals(i.getPackage()));
        // RESULT_CANCELED reaches the listener as "cancel" and sends no success message to Unity.
        shadowOf(main).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", await(result));
        assertNull(unity("OnSDKShareSuccess"));
    }

    @Test
    public void shareFailsWithoutFacebookAppOrOnServerError() throws Exception {
        // With no activity able to take the share intent, the listener receives a fail result.
        assertTrue(await(share()).startsWith("fail:"));

        installFacebook();
        server.stop();
        server = SdkServerStandIn.start(); // knows no session: the server refuses the share URL
        // The server's error text reaches the listener after the "fail:" prefix.
        assertEquals("fail:Session expired, please log in again", await(share()));
        idle();
        // After the looper has run, no share intent has been started for the refused URL.
        assertNull(next(i -> FACEBOOK.getPackageName().equals(i.getPackage())));
    }

    @Test
    public void userCenterShowsServerPageWithProgressAndBack() throws Exception {
        CommonWebActivity web = openUserCenter();
        WebView view = web.findViewById(id("ig_web_view"));
        ShadowWebView page = shadowOf(view);
        // The user center loads the info page, with the user-center type and the user id as query
        // parameters.
        String url = "https://h5.studio.example/info?type=" + IGSDK.USER_CENTER_INFO_TYPE + "&userid=" + userId();
        assertEquals(url, page.getLastLoadedUrl());
        // The title bar shows the app's label.
        assertEquals(web.getString(web.getApplicationInfo().labelRes), ((TextView) web.findViewById(id("ig_title_bar_center_tv"))).getText().toString());

        ProgressBar progress = web.findViewById(id("ig_progress_bar"));
        // Events are passed straight to the clients that the screen installed, in the order the
        // engine would deliver them.
        page.getWebViewClient().onPageStarted(view, url, null);
        page.getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        page.getWebChromeClient().onProgressChanged(view, 100);
        page.getWebViewClient().onPageFinished(view, url);
        // The progress bar is hidden once the page finishes loading.
        assertEquals(View.GONE, progress.getVisibility());

        page.pushEntryToHistory(url); // the engine's history: the page, then a link the user followed
        page.pushEntryToHistory("https://h5.studio.example/gifts");
        // With an earlier history entry, back makes the WebView go back once and keeps the screen
        // open.
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // The title bar's left icon finishes the screen even though history remains.
        web.findViewById(id("ig_title_bar_left_iv")).performClick();
        assertTrue(web.isFinishing());

        // A secure page loads no insecure scripts; JavaScript is on only where the caller asks for it.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, view.getSettings().getMixedContentMode());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        WebView noJs = new WebViewHelper(web, new WebView(web), null, null, false, 0).getWebView();
        assertFalse(noJs.getSettings().getJavaScriptEnabled());

        // A screen that shows no fragment closes on back.
        CommonWebActivity empty = Robolectric.buildActivity(NoFragmentWebActivity.class).setup().get();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }

    /** A web screen whose default fragment tag is empty. */
    public static class NoFragmentWebActivity extends CommonWebActivity {
        @Override
        protected String getDefaultFragmentTag() {
            return "";
        }
    }

    @Test
    public void jsBridgeAnswersThePage() throws Exception {
        WebView view = openUserCenter().findViewById(id("ig_web_view"));
        UserData me = DataManager.getInstance().getUserData(main);
        long userId = me.getUserId();
        String name = me.getUsername();
        String token = me.getToken();
        String deviceId = DeviceUtils.getDeviceId(main);

        // getUserInfo answers with JSON that describes the logged-in user.
        JSONObject user = new JSONObject(js(view, "getUserInfo", ""));
        assertEquals(1, user.getInt("isLogin"));
        assertEquals(userId, user.getLong("userID"));
        assertEquals(name, user.getString("userName"));
        assertEquals("1001", user.getString("appid"));
        // signKey is the lowercase MD5 hex of user id, token, name, 2001 (the packageId that
        // getPackageInfo reports), 2.0.0 and the device id, joined with the separator shown.
        assertEquals(md5(userId + "|*&^~|" + token + "|*&^~|" + name + "|*&^~|2001|*&^~|2.0.0|*&^~|" + deviceId), user.getString("signKey"));

        JSONObject device = new JSONObject(js(view, "getDeviceInfo", ""));
        assertEquals(deviceId, device.getString("deviceNumber"));
        assertEquals(Build.MODEL, device.getString("deviceType"));
        JSONObject pkg = new JSONObject(js(view, "getPackageInfo", ""));
        assertEquals("2001", pkg.getString("packageId"));
        assertEquals("1.0", pkg.getString("packageVersion"));
        assertEquals("com.telnora.rsyj", pkg.getString("packageName"));
        // Plain-text answers come back as they are, not wrapped in JSON.
        assertEquals("1001", js(view, "getAppId", ""));
        // setUnreadMsgCount answers with the count it was given.
        assertEquals("3", js(view, "setUnreadMsgCount", "3"));
    }

    @Test
    public void jsBridgeCopiesToastsDialsAndOpensSchemes() throws Exception {
        WebView view = openUserCenter().findViewById(id("ig_web_view"));
        // clipText puts the text on the clipboard under the given label and shows the toast text.
        js(view, "clipText", "{\"label\":\"gift\",\"text\":\"GIFT-42\",\"toast\":\"Copied\"}");
        // ToastUtil posts toasts to the main thread, so the looper is run before checking.
        idle();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
        js(view, "toast", "{\"toast\":\"Welcome\",\"duration\":0}");
        idle();
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

        // call opens the dialer with a tel: URI; it does not place the call.
        js(view, "call", "{\"phone\":\"10086\"}");
        Intent dial = started(i -> Intent.ACTION_DIAL.equals(i.getAction()));
        assertEquals(Uri.parse("tel:10086"), dial.getData());

        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("rsyjgame");
        // Registers a viewer for the rsyjgame scheme only.
        packages.addActivityIfNotPresent(viewer);
        packages.addIntentFilterForActivity(viewer, filter);
        // A scheme with no handler starts nothing, so the only VIEW intent is the registered one,
        // and no other intent remains queued.
        js(view, "scheme", "{\"scheme\":\"nobody://gift\"}");
        js(view, "scheme", "{\"scheme\":\"rsyjgame://gift/42\"}");
        assertEquals(Uri.parse("rsyjgame://gift/42"), started(i -> Intent.ACTION_VIEW.equals(i.getAction())).getData());
        assertNull(next(i -> true));
    }

    private void installFacebook() throws Exception {
        // Matches the share intent: ACTION_SEND with text/plain in the default category.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        packages.addActivityIfNotPresent(FACEBOOK);
        packages.addIntentFilterForActivity(FACEBOOK, send);
    }

    /** Shares type 2 through the SDK; gives the listener's result, "success", "cancel" or "fail:msg", or null before it. */
    private Supplier<String> share() {
        // The builder stays empty until a listener method runs, so the supplier keeps giving null
        // and await keeps polling.
        StringBuilder result = new StringBuilder();
        IGSDK.shareByFacebook(main, 2, new IGShareListener() {
            public void onSuccess() {
                result.append("success");
            }

            public void onCancel() {
                result.append("cancel");
            }

            public void onFail(String msg) {
                result.append("fail:").append(msg);
            }
        });
        return () -> result.length() > 0 ? result.toString() : null;
    }

    private CommonWebActivity openUserCenter() throws Exception {
        main.SDKUserCenter();
        // Matched by class name, because the user center intent names CommonWebActivity
        // explicitly; the same intent then builds the screen, so its extras reach it.
        Intent intent = started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(CommonWebActivity.class.getName()));
        return Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
    }

    /** Calls the page's bridge object as the WebView does: its @JavascriptInterface method, on another thread. */
    static String js(WebView view, String function, String data) throws Exception {
        // The bridge is looked up under the name the screen registers it with.
        Object bridge = shadowOf(view).getJavascriptInterface("SdkItemClickListener");
        assertNotNull(bridge);
        Method method = null;
        // Keeps the last method that carries @JavascriptInterface, so the bridge is assumed to
        // expose exactly one such method.
        for (Method m : bridge.getClass().getMethods()) {
            method = m.isAnnotationPresent(JavascriptInterface.class) ? m : method;
        }
        Method call = method;
        FutureTask<Object> task = new FutureTask<>(() -> call.invoke(bridge, function, data));
        // A separate thread mirrors the WebView calling bridge methods off the main thread; get
        // waits up to 10 seconds for the answer.
        new Thread(task, "JavaBridge").start();
        return (String) task.get(10, TimeUnit.SECONDS);
    }

    /** The first activity started that matches, skipping others (e.g. the bind-email screen after login). */
    static Intent started(Predicate<Intent> match) throws Exception {
        return await(() -> next(match));
    }

    private static Intent next(Predicate<Intent> match) {
        // getNextStartedActivity removes each intent it returns, so intents that do not match are
        // dropped and later calls do not see them.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(i)) {
                return i;
            }
        }
        return null;
    }

    /** The message Unity got on OnSDKCallBack whose text holds the key, or null. */
    private static String unity(String key) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.contains(key)) {
                // Splits the text into at most three parts and keeps the third, dropping the first
                // two space-separated words; for example, "a b {json}" gives "{json}".
                return item.msg.split(" ", 3)[2];
            }
        }
        return null;
    }

    /** Idles the main looper until the supplier gives non-null, at most 20 s. */
    static <T> T await(Supplier<T> result) throws Exception {
        // A wall-clock deadline; each pass runs pending main-thread work first, so results posted
        // to that thread become visible.
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = result.get();
            if (value != null) {
                return value;
            }
            // The short sleep gives background threads time to make progress between polls.
            Thread.sleep(1);
        }
        // Throwing AssertionError makes a timeout fail the test like any failed assertion.
        throw new AssertionError("timed out");
    }

    static void idle() {
        // Runs every task queued on the main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private long userId() {
        return DataManager.getInstance().getUserData(main).getUserId();
    }

    private int id(String name) {
        return main.getResources().getIdentifier(name, "id", main.getPackageName());
    }

    private static String md5(String text) throws Exception {
        // Signum 1 makes the digest read as a positive number, and %032x restores the leading
        // zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
