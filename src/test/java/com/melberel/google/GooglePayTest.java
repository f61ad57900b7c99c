/*
 * Drives an in-app payment from MainActivity.SDKPay through GooglePayActivity, the PlayBilling
 * purchase screen and server verification, then checks what reaches the game under the "Unity" log
 * tag. setUp starts a fresh SdkServerStandIn, initialises and logs in, and deletes any record
 * files left under the pay directory. tearDown clears PlayBilling's static flags and consumes
 * every owned purchase so the next test can buy again. Each test sets the paid, consume-failure
 * and server-validity flags, walks the activity through the buy Intent with startPay,
 * purchaseScreen and answer, and uses await to pump the main looper until logs, dialogs or record
 * files show the outcome.
 */
package com.melberel.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.PlayBilling;
import com.melberel.api.ApiRequests;
import com.melberel.api.ResultCallback;
import com.melberel.bean.PayType;
import com.melberel.core.Constants;
import com.melberel.core.DataManager;
import com.melberel.helper.UserDataStore;
import com.melberel.stub.SdkServerStandIn;
import com.melberel.util.ResourceUtil;
import com.telnora.rsyj.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** SDKPay from the game through GooglePayActivity, Play billing and verification to OnSDKPay. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Package name used both for PlayBilling calls and for looking up view ids by name in the
     * app's resources.
     */
    private static final String PKG = "com.telnora.rsyj";
    /**
     * Order JSON the game would send; productID gem6 at price 6 is also the first product the
     * server lists in the last test.
     */
    private static final String PAY = "{\"price\":6,\"productID\":\"gem6\",\"productName\":\"Gems\",\"num\":1,"
            + "\"roleID\":7,\"serverID\":3,\"param\":\"role7\"}";

    private SdkServerStandIn server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so no order or account from an earlier test is known to it.
        server = SdkServerStandIn.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserDataStore.getInstance().forgetLastAccount(); // a fresh server knows no saved account
        main.SDKInit();
        // Login must follow a finished init, so the OnSDKInit message is awaited before SDKLogin
        // is called.
        await(() -> logged("Unity", "OnSDKInit"));
        main.SDKLogin();
        await(() -> logged("Unity", "OnSDKLoginHttpRequest"));
        // Clears record files left by earlier runs, so records() counts only what this test
        // writes.
        for (File f : records()) {
            f.delete();
        }
    }

    @After
    public void tearDown() throws Exception {
        // PlayBilling keeps its flags in static state, so they are reset here rather than per
        // instance.
        PlayBilling.setPaid(false);
        PlayBilling.failNextConsumes(0);
        // Consumes whatever is still owned, for example the item the -3005 test leaves behind;
        // otherwise the next purchase of gem6 would meet an already-owned item.
        for (String data : PlayBilling.getPurchases(PKG).getStringArrayList(PlayBilling.INAPP_PURCHASE_DATA_LIST)) {
            PlayBilling.consumePurchase(PKG, new JSONObject(data).getString("purchaseToken"));
        }
        server.stop();
    }

    @Test
    public void paidAndValidReportsSuccessAndLeavesNoRecord() throws Exception {
        PlayBilling.setPaid(true);
        server.setPurchaseValid(true);
        answerPurchaseScreen(startPay());
        // A stateCode of 1 in the game message marks success; the failure tests wait for -1
        // instead.
        await(() -> logged("Unity", "\"stateCode\":1"));
        assertTrue(logged("IGSDK_AppsFlyerManager", "onPurchaseStart") && logged("IGSDK_AppsFlyerManager", "onPurchaseSuccess"));
        // Success leaves no record file to retry and nothing owned, because the purchase was
        // verified and consumed.
        assertTrue(records().isEmpty());
        assertTrue(owned().isEmpty());
    }

    @Test
    public void unpaidShowsErrorThenReportsFailure() throws Exception {
        // PlayBilling stays unpaid here, so its answer to the buy screen is a cancellation, shown
        // first as an error dialog.
        answerPurchaseScreen(startPay());
        String message = closeErrorDialog();
        assertTrue(message, message.contains("User cancelled"));
        await(() -> logged("Unity", "\"stateCode\":-1"));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidPurchaseKeepsRecordUntilRetryVerifiesIt() throws Exception {
        // The server's purchase validity is not set here, and the manager logs -3008 when
        // verification fails.
        PlayBilling.setPaid(true);
        answerPurchaseScreen(startPay());
        closeErrorDialog();
        await(() -> logged("Unity", "\"stateCode\":-1"));
        assertTrue(logged("IGSDK_GooglePayManager", "-3008"));
        // The failed verification keeps exactly one record file, which the retry below reads.
        assertEquals(1, records().size());

        server.setPurchaseValid(true);
        GooglePayHelper.retryPendingRecords(); // reads the record back (a record it cannot read is only deleted)
        await(() -> logged("IGSDK_GooglePayHelper", "ValidateSuccess"));
        assertTrue(records().isEmpty());
    }

    @Test
    public void itemAlreadyOwnedEndsWith3007() throws Exception {
        PlayBilling.setPaid(true);
        // Buys gem6 directly from PlayBilling, outside the SDK, so an item is already owned before
        // the SDK's purchase starts.
        Bundle buy = PlayBilling.getBuyIntent(PKG, "gem6", "inapp", "earlier");
        PlayBilling.answer((Intent) buy.getParcelable(PlayBilling.BUY_INTENT));
        PlayBilling.failNextConsumes(1); // the leftover is not consumed, so Play refuses the new purchase
        // No purchase screen is answered; the error dialog alone ends this flow.
        startPay();
        closeErrorDialog();
        assertTrue(logged("IGSDK_GooglePayManager", "-3007"));
        await(() -> logged("Unity", "\"stateCode\":-1"));
    }

    @Test
    public void consumeFailingBeyondRetriesEndsWith3005() throws Exception {
        PlayBilling.setPaid(true);
        // Five consume failures in a row outlast the manager's consume retries, so the purchase is
        // still owned at the end.
        PlayBilling.failNextConsumes(5);
        answerPurchaseScreen(startPay());
        closeErrorDialog();
        assertTrue(logged("IGSDK_GooglePayManager", "-3005"));
        await(() -> logged("Unity", "\"stateCode\":-1"));
        assertEquals(1, owned().size());
    }

    @Test
    public void confirmedBackClosesWithoutReport() throws Exception {
        // Keeps the buy Intent so it can be answered after the screen has been closed.
        GooglePayActivity pay = startPay();
        Intent buyIntent = purchaseScreen(pay);
        pay.onBackPressed();
        // Back press asks for confirmation in a dialog; the left button confirms closing.
        await(() -> dialogText() != null);
        click("ig_dialog_left_btn");
        assertTrue(pay.isFinishing());
        // A Play answer that arrives after the activity finished must not produce an OnSDKPay
        // message.
        answer(pay, buyIntent);
        idle();
        assertFalse(logged("Unity", "OnSDKPay"));
    }

    @Test
    public void payNeedsALoginAndAGooglePayType() throws Exception {
        // With no pay types in the init data the SDK cannot find a Google pay type and shows the
        // pay-list error.
        DataManager.getInstance().getInitData(main).setPayTypes(new ArrayList<PayType>());
        startPay();
        assertEquals(ResourceUtil.getString(main, "ig_get_pay_list_error"), closeErrorDialog());
        await(() -> logged("Unity", "\"stateCode\":-1"));

        // After logout SDKPay only shows the not-logged-in toast.
        DataManager.getInstance().logout(main);
        main.SDKPay(PAY);
        idle();
        assertEquals(ResourceUtil.getString(main, "ig_error_not_login"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queryConsumesAndVerifiesOwnedItemsAndProductsComeFromTheServer() throws Exception {
        PlayBilling.setPaid(true);
        // Leaves one gem6 purchase owned for query to find.
        Bundle buy = PlayBilling.getBuyIntent(PKG, "gem6", "inapp", "earlier");
        PlayBilling.answer((Intent) buy.getParcelable(PlayBilling.BUY_INTENT));
        final List<Object> results = new ArrayList<>();
        ResultCallback<Object> collect = new ResultCallback<Object>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                results.add(errorMsg);
            }

            @Override
            public void onSuccess(Object data) {
                results.add(data);
            }
        };
        // The raw cast lets one collector serve both query and queryGoogleProducts whatever their
        // declared callback types; results gathers each answer in order.
        new GooglePayHelper(main, "").query((ResultCallback) collect);
        await(() -> results.size() == 1);
        // query reports the one owned purchase and consumes it, so owned() is empty afterwards.
        assertEquals(1, ((List<?>) results.get(0)).size());
        assertTrue(owned().isEmpty());
        await(() -> logged("IGSDK_GooglePayHelper", "ValidateFailed")); // sent to the server, which knows no such order

        ApiRequests.queryGoogleProducts(main, (ResultCallback) collect);
        await(() -> results.size() == 2);
        // The three products come from the server; googleGood is the package name, a dot and
        // cpGood in each entry.
        assertEquals("[GoogleProductInfo{price=6.0, cpGood='gem6', googleGood='com.telnora.rsyj.gem6'}, "
                + "GoogleProductInfo{price=30.0, cpGood='gem30', googleGood='com.telnora.rsyj.gem30'}, "
                + "GoogleProductInfo{price=98.0, cpGood='gem98', googleGood='com.telnora.rsyj.gem98'}]",
                results.get(1).toString());
    }

    /**
     * Calls SDKPay, then skips other activities main started until the GooglePayActivity Intent,
     * and builds that activity from it.
     */
    private GooglePayActivity startPay() throws Exception {
        main.SDKPay(PAY);
        idle();
        Intent intent;
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!GooglePayActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(GooglePayActivity.class, intent).setup().get();
    }

    /** Plays the purchase screen: the Play stand-in's answer goes back as the activity result. */
    private static void answerPurchaseScreen(GooglePayActivity pay) throws Exception {
        answer(pay, purchaseScreen(pay));
    }

    /**
     * PlayBilling.answer gives the result Play would return, and receiveResult delivers it to the
     * activity's onActivityResult.
     */
    private static void answer(GooglePayActivity pay, Intent buyIntent) throws Exception {
        Instrumentation.ActivityResult result = PlayBilling.answer(buyIntent);
        shadowOf(pay).receiveResult(buyIntent, result.getResultCode(), result.getResultData());
    }

    /** The buy Intent the pay screen started (the started list also holds the app's other starts). */
    private static Intent purchaseScreen(GooglePayActivity pay) throws Exception {
        ShadowActivity shadow = shadowOf(pay);
        Intent started;
        do {
            // The buy Intent is started after async work, so each poll waits until a
            // started-for-result Intent exists.
            await(() -> shadow.peekNextStartedActivityForResult() != null);
            started = shadow.getNextStartedActivityForResult().intent;
        } while (!PlayBilling.ACTION_PURCHASE.equals(started.getAction()));
        return started;
    }

    /**
     * Waits for the error dialog, reads its message, then dismisses it with the right button.
     */
    private static String closeErrorDialog() throws Exception {
        await(() -> dialogText() != null);
        String message = dialogText();
        click("ig_dialog_right_btn");
        return message;
    }

    /**
     * Returns null while no dialog is showing, which lets await poll for the dialog.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(id("ig_dialog_message")) : null;
        return message == null ? null : message.getText().toString();
    }

    private static void click(String button) {
        ShadowDialog.getLatestDialog().findViewById(id(button)).performClick();
        idle();
    }

    /**
     * Ids come from the app's resources, so they are resolved by name against the app package.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PKG);
    }

    /**
     * True when any line logged under the tag contains the text.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    private static List<String> owned() {
        return PlayBilling.getPurchases(PKG).getStringArrayList(PlayBilling.INAPP_PURCHASE_DATA_LIST);
    }

    private static List<File> records() {
        List<File> files = new ArrayList<>();
        collect(new File(Constants.Paths.googlePayDir), files);
        return files;
    }

    /**
     * Walks the directory tree; a missing directory gives null from listFiles and is treated as
     * empty.
     */
    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 3000 rounds of idle and a 10 ms sleep, about 30 seconds, then the final assert fails
     * the test instead of hanging.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
