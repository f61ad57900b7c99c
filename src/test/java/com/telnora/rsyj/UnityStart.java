package com.telnora.rsyj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.util.ThreadUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The program's start: plays Unity's part. Reads the game's calls (a MainActivity method and its optional
 * argument per line) or a person's acts (click, type, dialog, back) and the Facebook app's answer
 * (facebook ok|cancel|none), runs them, opens the screens the app starts, and prints what the game receives.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityStart {

    /**
     * Its package is how screensChanged spots a share intent, and installFacebook registers or
     * removes this component.
     */
    private static final ComponentName FACEBOOK = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");

    /** An open screen, who started it and with which request code (-1: no result wanted). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    /**
     * The first element is the top screen, where act finds views and presses back. The last
     * element is always MainActivity, because screensChanged never pops the final screen. Game
     * calls and Facebook results go to that last element.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /**
     * Set by the "facebook" command. It chooses RESULT_OK or RESULT_CANCELED for the next share.
     */
    private boolean facebookShares = true;
    /**
     * Positions in ShadowLog's log list, the toast count and the shown-dialog list already
     * printed. They only grow, so each item is printed once.
     */
    private int logsSeen, toastsSeen, dialogsSeen;
    /**
     * Holds the last popup printed, so the same popup instance is not printed again on later
     * rounds.
     */
    private PopupWindow popupSeen;

    @Test
    public void run() throws Exception {
        // With -Dlog=true every Android log line also goes to stdout, not just the Unity lines
        // that printNews echoes.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        SdkServerStandIn server = SdkServerStandIn.start();
        // Facebook starts installed and facebookShares starts true, so shares succeed until a
        // script says otherwise.
        installFacebook(true);
        // No intent and request code -1: the game screen was not started by another screen and has
        // no one to answer.
        screens.push(new Screen(Robolectric.buildActivity(MainActivity.class).setup(), null, -1));
        // Settling first lets whatever the activity does on start be printed before the first
        // script line.
        settle();
        // When the input property is empty or absent, the script is read from standard input.
        String file = System.getProperty("input", "");
        try (BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                // Blank lines are skipped, and so are lines whose very first character is #.
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line.trim());
                    // A person takes a moment between acts.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    try {
                        // Only the first space splits, so the argument keeps its inner spaces. For
                        // example, "type ig_name_et a b" gives the command "type" and the argument
                        // "ig_name_et a b".
                        act(line.trim().split(" ", 2));
                    } catch (Exception e) {
                        // Reflective calls wrap the method's own exception, so the cause is
                        // printed when there is one. The script then goes on with the next line.
                        System.out.println("! " + (e.getCause() != null ? e.getCause() : e));
                    }
                    // Settling also runs after a failed act, so any partial effects are still
                    // printed.
                    settle();
                }
            }
        } finally {
            server.stop();
        }
    }

    private void act(String[] cmd) throws Exception {
        String arg = cmd.length > 1 ? cmd[1].trim() : null;
        // Views and back presses go to the top screen, or to its dialog when one is showing.
        Activity top = screens.peek().controller.get();
        Dialog dialog = null;
        // The last dialog in the shown list that is still showing wins. Dialogs that have since
        // closed are passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.isShowing() ? shown : dialog;
        }
        View root = (dialog != null ? dialog.getWindow() : top.getWindow()).getDecorView();
        switch (cmd[0]) {
            case "click":
                find(root, arg).performClick();
                break;
            case "type":
                String[] idText = arg.split(" ", 2);
                ((EditText) find(root, idText[0])).setText(idText.length > 1 ? idText[1] : "");
                break;
            case "dialog":
                // For example, "dialog ok" clicks the view with the id ig_dialog_ok_btn.
                find(root, "ig_dialog_" + arg + "_btn").performClick();
                break;
            case "back":
                if (dialog != null) {
                    dialog.onBackPressed();
                } else {
                    top.onBackPressed();
                }
                break;
            case "js":
                // The page's call to its SdkItemClickListener object, made as the WebView makes it.
                String[] fnData = arg.split(" ", 2);
                // This is the object the app registered under that name on the WebView with the id
                // ig_web_view.
                Object bridge = shadowOf((android.webkit.WebView) find(root, "ig_web_view")).getJavascriptInterface("SdkItemClickListener");
                java.lang.reflect.Method jsMethod = null;
                // The last public method carrying @JavascriptInterface is the one called.
                for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                    jsMethod = m.isAnnotationPresent(android.webkit.JavascriptInterface.class) ? m : jsMethod;
                }
                java.lang.reflect.Method call = jsMethod;
                java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(
                        () -> call.invoke(bridge, fnData[0], fnData.length > 1 ? fnData[1] : ""));
                // The call runs on its own thread, as the WebView's bridge calls do. The answer is
                // waited for at most 10 s, and a timeout is reported by run like any other
                // failure.
                new Thread(task, "JavaBridge").start();
                System.out.println("[Page] " + fnData[0] + " -> " + task.get(10, java.util.concurrent.TimeUnit.SECONDS));
                break;
            case "facebook":
                // "ok" makes shares succeed and any other word cancels them. Only "none" also
                // removes the Facebook activity, so a share intent then resolves to nothing.
                facebookShares = "ok".equals(arg);
                installFacebook(!"none".equals(arg));
                break;
            default:
                // Any other command names a public MainActivity method. It is called on the bottom
                // game screen even when other screens are on top, with one String when an argument
                // was given and with none otherwise.
                Activity main = screens.peekLast().controller.get();
                if (arg == null) {
                    MainActivity.class.getMethod(cmd[0]).invoke(main);
                } else {
                    MainActivity.class.getMethod(cmd[0], String.class).invoke(main, arg);
                }
        }
    }

    /** The Facebook app: an activity that resolves the share intent, or none. */
    private static void installFacebook(boolean installed) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity is removed first, so every call starts from no Facebook activity. Then,
        // when installed is true, a plain-text ACTION_SEND intent in the default category resolves
        // to it.
        pm.removeActivity(FACEBOOK);
        if (installed) {
            IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
            share.addCategory(Intent.CATEGORY_DEFAULT);
            share.addDataType("text/plain");
            pm.addActivityIfNotPresent(FACEBOOK);
            pm.addIntentFilterForActivity(FACEBOOK, share);
        }
    }

    private static View find(View root, String idName) {
        // getIdentifier gives 0 for an id name the app lacks. That case and an id not found under
        // root both end in the IllegalArgumentException below.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the top screen");
        }
        return view;
    }

    /** Lets the app run until it is quiet: main looper idle, SDK workers done, nothing new for a while. */
    private void settle() throws Exception {
        // The loop ends after 700 ms with nothing new, or after 60 s in total even if the app
        // never goes quiet.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60_000;
        while (System.currentTimeMillis() - quietSince < 700 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | makes screensChanged and printNews run on every round, since
            // both have effects. Any of the three being true restarts the quiet period.
            if (ThreadUtils.getExecutor().getActiveCount() > 0 | screensChanged() | printNews()) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    private boolean screensChanged() throws Exception {
        Screen top = screens.peek();
        // Only a finishing top screen above the game screen is closed. The game screen stays even
        // when it finishes.
        if (top.controller.get().isFinishing() && screens.size() > 1) {
            screens.pop();
            System.out.println("[Android] closes " + top.controller.get().getLocalClassName());
            top.controller.pause().stop().destroy();
            ShadowActivity finished = shadowOf(top.controller.get());
            // Only a screen started for a result answers. Its caller, now on top, gets the
            // original intent with the result code and data that the closed screen set.
            if (top.requestCode >= 0) {
                shadowOf(screens.peek().controller.get()).receiveResult(top.intent, finished.getResultCode(), finished.getResultIntent());
            }
            // The caller is resumed after its result arrives, in the order Android uses.
            screens.peek().controller.resume();
            return true;
        }
        // Only one started intent is handled per call. settle keeps calling, so intents started
        // together are each handled in later rounds.
        ShadowActivity.IntentForResult started = shadowOf(top.controller.get()).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        Intent intent = started.intent;
        Activity caller = top.controller.get();
        // A purchase opens no screen: PlayBilling decides the answer at once and the caller
        // receives it as its result.
        if (PlayBilling.ACTION_PURCHASE.equals(intent.getAction())) {
            Instrumentation.ActivityResult answer = PlayBilling.answer(intent);
            System.out.println("[Google Play] purchase of " + intent.getStringExtra("sku") + ": " + (answer.getResultCode() == Activity.RESULT_OK ? "paid" : "not paid"));
            shadowOf(caller).receiveResult(intent, answer.getResultCode(), answer.getResultData());
        } else if (FACEBOOK.getPackageName().equals(intent.getPackage())) {
            System.out.println("[Facebook] share " + intent.getStringExtra(Intent.EXTRA_TEXT) + ": " + (facebookShares ? "shared" : "cancelled"));
            // The SDK shares from the game's activity, which gets the answer whatever screen is on top.
            shadowOf(screens.peekLast().controller.get()).receiveResult(intent, facebookShares ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(caller.getPackageName())) {
            System.out.println("[Android] opens " + intent.getComponent().getShortClassName());
            top.controller.pause();
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screens.push(new Screen(Robolectric.buildActivity(screen, intent).setup(), intent, started.requestCode));
        } else {
            // Any other intent is only printed, and no screen opens for it.
            System.out.println("[Android] started " + intent);
        }
        return true;
    }

    /** Prints what the game, toasts and dialogs show since the last look; true when there was any. */
    private boolean printNews() {
        boolean any = false;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // A new log line of any tag counts as news and keeps settle waiting, but only Unity lines
        // are printed.
        for (; logsSeen < logs.size(); logsSeen++) {
            if (UnityPlayer.TAG.equals(logs.get(logsSeen).tag)) {
                System.out.println("[Unity] " + logs.get(logsSeen).msg);
            }
            any = true;
        }
        // When several toasts appeared since the last look, only the latest one's text is printed.
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
            any = true;
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the latest popup is checked. It is printed once, and only while it is showing.
        if (popup != null && popup != popupSeen && popup.isShowing()) {
            popupSeen = popup;
            StringBuilder texts = new StringBuilder();
            collectTexts(popup.getContentView(), texts);
            System.out.println("[Tip]" + texts);
            any = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            StringBuilder texts = new StringBuilder();
            collectTexts(dialogs.get(dialogsSeen).getWindow().getDecorView(), texts);
            // A dialog with no visible text prints nothing but is still counted as seen.
            if (texts.length() > 0) {
                System.out.println("[Dialog]" + texts);
            }
            any = true;
        }
        return any;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // The walk is depth-first, and each visible, non-empty TextView adds " [text]". Visibility
        // is only checked on TextViews, so the children of a hidden ViewGroup are still read. For
        // example, a dialog with "OK" and "Cancel" prints "[Dialog] [OK] [Cancel]".
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
