/*
 * Exercises the account calls the game makes on MainActivity, login, switch account, logout, bind
 * email, collect data, exit, copy and paste and app info, plus direct ApiRequests, against a fresh
 * SdkServerStandIn per test. Results are read from messages logged under the "Unity" and game
 * tags, from the server's recorded requests and outbox, and from the SDK's singletons DataManager
 * and UserDataStore, which setUp clears because they outlive a test. await pumps the main looper
 * until the SDK's executor is idle and a condition holds, and request turns a ResultCallback into
 * a returned value. init must run before login, and login before the bind-email screen or any
 * request that needs a session.
 */
package com.telnora.rsyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.helper.UserDataStore;
import com.melberel.open.IGLoginListener;
import com.melberel.open.IGSDK;
import com.melberel.open.IGUser;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.ui.activity.BindEmailActivity;
import com.melberel.util.ResourceUtil;
import com.melberel.util.ThreadUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/** The account jobs as Unity calls them on MainActivity, through IGSDK, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Log tag whose onSignUp and onLogin lines count registrations and logins.
     */
    private static final String AF = "IGSDK_AppsFlyerManager";
    /**
     * Log tag under which the SDK reports results to the game.
     */
    private static final String GAME = "YiWanForeignSDK";

    private SdkServerStandIn server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = SdkServerStandIn.start();
        // Built before clearCache, which takes this activity as its Context.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SDK's singletons outlive a test; a fresh server knows none of what they keep.
        DataManager.getInstance().clearCache(main);
        UserDataStore.getInstance().forgetLastAccount();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginRegistersFirstThenSignsInTheSavedAccount() throws Exception {
        // No saved account exists after setUp, so the first login registers a new one, logged once
        // as onSignUp.
        init();
        main.SDKLogin();
        JSONObject first = loginMessage(1);
        UserData user = DataManager.getInstance().getUserData(main);
        assertEquals(user.getOpenId(), first.getString("openid"));
        // The account is the openid followed by "&gp", where gp is the spid meta-data, and areaid
        // "1" is the areaid meta-data.
        assertEquals(user.getOpenId() + "&gp", first.getString("account"));
        assertEquals("1", first.getString("areaid"));
        assertEquals(user.getToken(), first.getString("token"));
        assertEquals(user.getSign(), first.getString("sign"));
        assertEquals(1, logs(AF, "onSignUp").size());
        assertEquals(1, logs(AF, "onLogin").size());

        // The argument plays no part here; this second login signs in the saved account again, so
        // the openid stays, the token changes and no second onSignUp is logged.
        main.SDKLogin("ignored");
        JSONObject second = loginMessage(2);
        assertEquals(first.getString("openid"), second.getString("openid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
        assertEquals(1, logs(AF, "onSignUp").size());
        assertEquals(2, logs(AF, "onLogin").size());
    }

    @Test
    public void loginFailsBeforeInitAndOnServerError() throws Exception {
        Login beforeInit = new Login();
        // Before init the failure is reported at once, so it is asserted without waiting.
        IGSDK.login(main, beforeInit);
        assertEquals(ResourceUtil.getString(main, "ig_error_not_init"), beforeInit.failed);
        main.SDKLogin();
        await(() -> !logs(GAME, "登录失败").isEmpty());

        init();
        // Saves an account the server does not know, so login uses it and the server refuses it.
        UserData unknown = new UserData();
        unknown.setUsername("nobody");
        UserDataStore.getInstance().save(unknown);
        Login refused = new Login();
        IGSDK.login(main, refused);
        await(() -> refused.failed != null);
        assertEquals("No account of this device", refused.failed);
        // A refused login sends the game no login message.
        assertTrue(logs("Unity", "OnSDKLoginHttpRequest").isEmpty());
    }

    @Test
    public void bindEmailRefusesBadAddressesAndCloseSavesAndCloses() throws Exception {
        BindEmailActivity screen = bindEmailScreen();
        // The executor's task count is taken before both bad addresses and compared after them,
        // which shows no request was sent.
        long requests = ThreadUtils.getExecutor().getTaskCount();
        assertEquals(ResourceUtil.getString(main, "ig_input_error_email_empty"), submitEmail(screen, ""));
        assertEquals(ResourceUtil.getString(main, "ig_input_error_email_format_wrong"), submitEmail(screen, "ann@"));
        assertEquals(requests, ThreadUtils.getExecutor().getTaskCount());
        assertFalse(screen.isFinishing());

        // Forgets the saved account so the assert below shows that closing saved it again.
        UserDataStore.getInstance().forgetLastAccount();
        tap(screen, "ig_close_btn");
        assertTrue(screen.isFinishing());
        assertEquals(DataManager.getInstance().getUserData(main).getUsername(),
                UserDataStore.getInstance().getLastAccount().getUsername());
    }

    @Test
    public void bindEmailBindsSavesAndCloses() throws Exception {
        BindEmailActivity screen = bindEmailScreen();
        UserDataStore.getInstance().forgetLastAccount();
        // A well-formed address, so the bind request is sent and the screen closes on success.
        submitEmail(screen, "ann@mail.example");
        await(screen::isFinishing);
        assertEquals(ResourceUtil.getString(main, "ig_bind_email_success"), ShadowToast.getTextOfLatestToast());
        UserData user = DataManager.getInstance().getUserData(main);
        assertTrue(user.isEmailBound());
        assertEquals(user.getUsername(), UserDataStore.getInstance().getLastAccount().getUsername());

        main.SDKLogin(); // the server keeps the address: no bind screen any more
        loginMessage(2);
        // Null means the second login started no bind-email screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchAccountLogsOutForgetsTheAccountAndLogsInAnew() throws Exception {
        init();
        main.SDKLogin();
        JSONObject first = loginMessage(1);
        UserData old = DataManager.getInstance().getUserData(main);
        // Switching logs out and forgets the saved account, so the next login registers a new
        // openid and logs a second onSignUp.
        main.SDKSwitchAccount();
        JSONObject second = loginMessage(2);
        assertNotEquals(first.getString("openid"), second.getString("openid"));
        assertEquals(2, logs(AF, "onSignUp").size());

        // Restores the first account's user data, whose session the switch ended, so the server
        // rejects its logout.
        DataManager.getInstance().getGlobalData(main).setUserData(old);
        assertEquals("error Session expired, please log in again", request(cb -> ApiRequests.logout(main, cb)));
    }

    @Test
    public void logoutTellsTheGameToExit() {
        main.SDKLogout();
        idle();
        // Logout reaches the game only as an OnSDKExit message.
        assertEquals(1, logs("Unity", "OnSDKCallBack {\"func\":\"OnSDKExit\"}").size());
    }

    @Test
    public void collectDataReachesTheServer() throws Exception {
        init();
        main.SDKLogin();
        loginMessage(1);
        // Unity calls from its own thread: both calls come before the UI thread runs the first.
        Thread unity = new Thread(() -> {
            main.SDKCollectData("{\"type\":2,\"serverID\":3,\"roleName\":\"Ann\",\"roleLevel\":5}");
            main.SDKCollectData("{\"type\":1,\"serverID\":4,\"roleName\":\"Bob\",\"roleLevel\":6}");
        });
        unity.start();
        unity.join();
        // Each entry is the parameter map of one collect request the server received.
        await(() -> server.collects.size() == 2);
        // The two requests may reach the server in either order, so the one for Ann is found by
        // role name; type, serverID and roleLevel become dataflag, appserverid and level.
        Map<String, String> sent = server.collects.stream().filter(p -> "Ann".equals(p.get("rolename"))).findFirst().get();
        assertEquals("2", sent.get("dataflag"));
        assertEquals("3", sent.get("appserverid"));
        assertEquals("5", sent.get("level"));
        assertTrue(server.collects.stream().anyMatch(p -> "Bob".equals(p.get("rolename"))));
    }

    @Test
    public void exitAsksAndOnlyConfirmingExits() {
        main.SDKExit();
        idle();
        assertEquals(ResourceUtil.getString(main, "ig_exit_tip"), dialogButton("ig_dialog_message").getText().toString());
        // The left button cancels, and no exit callback is logged.
        dialogButton("ig_dialog_left_btn").performClick();
        assertTrue(logs(GAME, "退出游戏接口成功回调").isEmpty());
        main.SDKExit();
        idle();
        // The right button confirms: the dialog closes and the exit callback is logged once.
        dialogButton("ig_dialog_right_btn").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, logs(GAME, "退出游戏接口成功回调").size());
    }

    @Test
    public void pasteGivesWhatWasCopiedOrNothingForAUriAndBadJsonCopiesNothing() {
        // Only the first call copies; bad JSON and JSON without a text field leave the clipboard
        // at "hi", so the paste returns it.
        main.CopyText("{\"text\":\"hi\"}");
        main.CopyText("{bad");
        main.CopyText("{\"other\":1}");
        main.PasteText();
        assertEquals(1, logs("Unity", "{\"func\":\"OnPaste\",\"text\":\"hi\"}").size());

        ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newRawUri("map", Uri.parse("content://com.telnora.rsyj/map")));
        // A clip holding a URI and no text pastes as an empty string.
        main.PasteText();
        assertEquals(1, logs("Unity", "{\"func\":\"OnPaste\",\"text\":\"\"}").size());
    }

    @Test
    public void appInfoComesFromTheManifestAndToastShows() {
        assertEquals("1.0", main.getAppVersion());
        assertEquals("Rsyj", main.getAppName());
        assertEquals("gp", main.getMetaDataString("spid"));
        assertEquals("none", main.getMetaDataString("absent", "none"));
        assertEquals(1001, main.getMetaDataInt("badao_appid"));
        // areaid is read as an integer or a string and returned as the string "1".
        assertEquals("1", main.getMetaDataIntOrString("areaid"));
        assertTrue(main.getMetaDataBoolean("isHasSwitchAccount"));
        main.ShowToast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apiRequestsLoginByAccountAndFacebookAndMailThePassword() throws Exception {
        init();
        main.SDKLogin();
        loginMessage(1);
        UserData user = DataManager.getInstance().getUserData(main);
        // Binds ann's address first; mailing the password works only for the bound address, so
        // bob's address gets an error.
        request(cb -> ApiRequests.bindEmail(main, "ann@mail.example", cb));
        assertTrue(request(cb -> ApiRequests.sendUserEmail(main, user.getUsername(), "bob@mail.example", cb)).toString().startsWith("error"));
        assertEquals("ok", request(cb -> ApiRequests.sendUserEmail(main, user.getUsername(), "ann@mail.example", cb)));
        // The server's first outbox mail ends with the password after " is "; the regex drops
        // everything before it.
        String password = server.outbox.get(0).replaceAll(".* is ", "");

        UserData byAccount = (UserData) request(cb -> ApiRequests.loginAccount(main, user.getUsername(), password, cb));
        assertEquals(user.getOpenId(), byAccount.getOpenId());
        assertEquals("error Wrong username or password", request(cb -> ApiRequests.loginAccount(main, user.getUsername(), "x", cb)));

        // A new Facebook id creates a new account; the same id with another token logs into that
        // account, and an empty token is refused.
        UserData fb = (UserData) request(cb -> ApiRequests.loginFacebook(main, "fb42", "fbToken", cb));
        assertNotEquals(user.getOpenId(), fb.getOpenId());
        assertEquals(fb.getOpenId(), ((UserData) request(cb -> ApiRequests.loginFacebook(main, "fb42", "fbToken2", cb))).getOpenId());
        assertTrue(request(cb -> ApiRequests.loginFacebook(main, "fb42", "", cb)).toString().startsWith("error"));
    }

    /** Keeps what IGSDK.login reports. */
    private static class Login implements IGLoginListener {
        /**
         * Null until onFailed is called.
         */
        String failed;

        public void onSuccess(IGUser user) {
        }

        public void onCancel() {
        }

        public void onFailed(String message) {
            failed = message;
        }

        public void onSwitchAccount() {
        }
    }

    private void init() {
        main.SDKInit();
        await(() -> !logs("Unity", "OnSDKInit").isEmpty());
    }

    /** Waits for the game's n-th login message and returns it. */
    private static JSONObject loginMessage(int n) throws Exception {
        await(() -> logs("Unity", "OnSDKLoginHttpRequest").size() >= n);
        String message = logs("Unity", "OnSDKLoginHttpRequest").get(n - 1);
        // The login message carries JSON after a text prefix, so it is parsed from the first
        // brace.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    /**
     * The first login of a new account has no bound email, so main starts BindEmailActivity, whose
     * Intent builds the screen under test.
     */
    private BindEmailActivity bindEmailScreen() throws Exception {
        init();
        main.SDKLogin();
        loginMessage(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BindEmailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BindEmailActivity.class, intent).setup().get();
    }

    /** Types the address, taps submit; returns the tip shown, or null. */
    private static String submitEmail(BindEmailActivity screen, String email) {
        ((EditText) screen.findViewById(id("ig_email_et"))).setText(email);
        tap(screen, "ig_submit_btn");
        // The input tip shows in a popup window; none, or a hidden one, means no tip.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return tip == null || !tip.isShowing() ? null : ((TextView) tip.getContentView()).getText().toString();
    }

    /** A person's tap: a second after the last one, so ClickUtil does not take it for a double tap. */
    private static void tap(BindEmailActivity screen, String button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id(button)).performClick();
        idle();
    }

    /**
     * Fails the test when no dialog has been shown before it looks up the view.
     */
    private static TextView dialogButton(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.findViewById(id(name));
    }

    /** Runs an SDK request and waits for its answer: the data, "ok", or "error " + message. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object request(Consumer<ResultCallback> call) {
        // The callback may fire on a worker thread; null means no answer yet.
        AtomicReference<Object> answer = new AtomicReference<>();
        call.accept(new ResultCallback() {
            public void onError(int code, String message) {
                answer.set("error " + message);
            }

            public void onSuccess(Object data) {
                // Success without data is mapped to "ok" so it is not mistaken for no answer.
                answer.set(data == null ? "ok" : data);
            }
        });
        await(() -> answer.get() != null);
        return answer.get();
    }

    /**
     * Returns the messages under the tag that contain the text, in logged order, so callers can
     * count them or pick the n-th.
     */
    private static List<String> logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(msg -> msg.contains(text))
                .collect(Collectors.toList());
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.telnora.rsyj");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the SDK's workers are quiet and the condition holds (20 s at most). */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            idle();
            // The condition counts only while no SDK worker is running, so a request still in
            // flight cannot end the wait early.
            if (ThreadUtils.getExecutor().getActiveCount() == 0 && done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Rethrown unchecked so await can run in lambdas and methods that declare no
                // exceptions.
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }
}
