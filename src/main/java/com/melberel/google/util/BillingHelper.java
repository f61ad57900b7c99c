/*
 * Wraps Play billing calls for the SDK: each call's Play response code becomes a BillingResult,
 * purchase data becomes PurchaseRecord objects, and consumes report one result per purchase.
 * Setup, inventory reads and consumes run on ThreadUtils' executor and call their listener through
 * ActivityLauncher.runOnUiThread. Only one purchase can be pending at a time. launchPurchaseFlow
 * stores its request code and listener, and handleActivityResult takes and clears them when the
 * matching result comes back, so the host activity has to forward its activity results here.
 */
package com.melberel.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.PlayBilling;
import com.melberel.ActivityLauncher;
import com.melberel.util.LogUtils;
import com.melberel.util.ThreadUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's wrapper of Google Play in-app billing. Setup, inventory queries and consumes run on
 * the SDK's executor and call their listeners on the main looper. A purchase opens Play's purchase
 * screen for a result, which comes back through handleActivityResult.
 */
public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryQueryListener {
        void onInventoryFinished(BillingResult result, InventoryData inv);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, PurchaseRecord purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchaseRecord purchase, BillingResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<PurchaseRecord> purchases, List<BillingResult> results);
    }

    /**
     * Play's generic error code, used as the fallback when a response code is missing or a reply
     * cannot be parsed; BillingResult.getMessage shows it as "Error (response: 6)".
     */
    private static final int ERROR = 6;

    private final String packageName;
    private String debugTag;
    private String debugName;
    /**
     * Request code and listener of the single pending purchase. They are set only after Play
     * accepts a buy request and cleared by handleActivityResult, so a second accepted launch
     * replaces the first one's listener.
     */
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    /**
     * The public key is not needed here: purchases are verified by the SDK server
     * (ApiRequests.verifyPurchase), not on the device.
     */
    public BillingHelper(Context context, String publicKey) {
        // Only the package name is kept, and every PlayBilling call here passes it.
        packageName = context.getPackageName();
    }

    /** Logs each billing step under tag, prefixed with name. */
    public void enableDebugLogging(String tag, String name) {
        debugTag = tag;
        debugName = name;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // isBillingSupported runs off the UI thread and its code goes straight into the
                // result, so 0 means setup succeeded.
                final BillingResult result = new BillingResult(PlayBilling.isBillingSupported());
                log("setup: %s", result.getMessage());
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSetupFinished(result);
                    }
                });
            }
        });
    }

    public void queryInventoryAsync(final OnInventoryQueryListener listener) {
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<PurchaseRecord> purchases = new ArrayList<PurchaseRecord>();
                // On any failure readPurchases leaves the list empty, so the listener gets an
                // empty inventory together with the error result.
                final BillingResult result = readPurchases(purchases);
                log("query inventory: %s, %d owned", result.getMessage(), purchases.size());
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInventoryFinished(result, new InventoryData(purchases));
                    }
                });
            }
        });
    }

    /**
     * Call on the UI thread. Starts the purchase screen with activity.startActivityForResult; a
     * refused buy request (e.g. 7, item already owned) reaches the listener at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
                                   OnPurchaseFinishedListener listener, String extraData) {
        Bundle buy = PlayBilling.getBuyIntent(packageName, sku, itemType, extraData);
        // A bundle without a response code counts as 6.
        BillingResult result = new BillingResult(buy.getInt(PlayBilling.RESPONSE_CODE, ERROR));
        log("buy %s: %s", sku, result.getMessage());
        // Pending state is written only after this check, so a refused request leaves an earlier
        // pending purchase untouched.
        if (!result.isSuccess()) {
            listener.onPurchaseFinished(result, null);
            return;
        }
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        Intent buyIntent = buy.getParcelable(PlayBilling.BUY_INTENT);
        activity.startActivityForResult(buyIntent, requestCode);
    }

    /**
     * Hands the purchase screen's answer to the purchase listener; false when the request code is
     * not the pending purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code belongs to another caller. A null listener means no purchase is
        // pending or its result was already handled.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so a repeated result for the same request returns
        // false instead of reporting twice.
        purchaseListener = null;
        // No answer data: the screen was closed, which Play reports as a cancel.
        int response = data != null ? data.getIntExtra(PlayBilling.RESPONSE_CODE, ERROR)
                : (resultCode == Activity.RESULT_CANCELED ? 1 : ERROR);
        PurchaseRecord purchase = null;
        // Only a 0 response is parsed. If parsing the purchase data throws, the response becomes 6
        // and the listener gets a null purchase.
        if (response == 0) {
            try {
                purchase = new PurchaseRecord(data.getStringExtra(PlayBilling.INAPP_PURCHASE_DATA));
            } catch (JSONException | NullPointerException e) {
                response = ERROR;
            }
        }
        BillingResult result = new BillingResult(response);
        log("purchase result %d: %s %s", resultCode, result.getMessage(), purchase);
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final PurchaseRecord purchase, final OnConsumeFinishedListener listener) {
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, and the listener gets the same purchase object back
                // with its result.
                final BillingResult result = consume(purchase);
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, result);
                    }
                });
            }
        });
    }

    /** Results are in the order of purchases. */
    public void consumeAsync(final List<PurchaseRecord> purchases, final OnConsumeMultiFinishedListener listener) {
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<BillingResult> results = new ArrayList<BillingResult>();
                // Purchases are consumed one after another inside this single executor task, so
                // results line up with purchases index by index; an empty list reports two empty
                // lists.
                for (PurchaseRecord purchase : purchases) {
                    results.add(consume(purchase));
                }
                ActivityLauncher.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        });
    }

    private BillingResult readPurchases(List<PurchaseRecord> out) {
        Bundle owned = PlayBilling.getPurchases(packageName);
        int response = owned.getInt(PlayBilling.RESPONSE_CODE, ERROR);
        if (response == 0) {
            try {
                for (String data : owned.getStringArrayList(PlayBilling.INAPP_PURCHASE_DATA_LIST)) {
                    out.add(new PurchaseRecord(data));
                }
            } catch (JSONException e) {
                // One bad JSON entry fails the whole read: records already parsed are dropped and
                // the response becomes 6.
                out.clear();
                response = ERROR;
            }
        }
        return new BillingResult(response);
    }

    private BillingResult consume(PurchaseRecord purchase) {
        BillingResult result;
        try {
            // A JSONException here becomes response 6 instead of escaping the executor task.
            result = new BillingResult(PlayBilling.consumePurchase(packageName, purchase.getToken()));
        } catch (JSONException e) {
            result = new BillingResult(ERROR);
        }
        log("consume %s: %s", purchase.getProductId(), result.getMessage());
        return result;
    }

    private void log(String format, Object... args) {
        // Nothing is logged until enableDebugLogging sets a tag. The name is joined to the format,
        // so name "IAB" with "setup: %s" logs "IAB: setup: %s" filled in.
        if (debugTag != null) {
            LogUtils.d(debugTag, debugName + ": " + format, args);
        }
    }
}
