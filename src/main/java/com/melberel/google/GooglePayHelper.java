/*
 * pay and query each store a callback, a mode flag and a reset retry counter, then start setup.
 * Each billing listener triggers the next step: setup leads to an inventory query, leftover
 * purchases are consumed in bulk, and only then does pay open the purchase screen. A bought item
 * is consumed with up to five attempts, and its Google order details are copied into orderInfo.
 * validateRecords writes each consumed order as an encrypted file in a per-user folder before
 * verifying it with the server on a background executor, and deletes the file only when the server
 * answers valid. retryPendingRecords reloads files left behind and verifies them again without
 * reporting to any caller.
 */
package com.melberel.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melberel.ActivityLauncher;
import com.melberel.api.ApiRequests;
import com.melberel.api.ErrorMessages;
import com.melberel.api.ResultCallback;
import com.melberel.bean.OrderInfo;
import com.melberel.bean.UserData;
import com.melberel.core.Constants;
import com.melberel.core.DataManager;
import com.melberel.google.util.BillingHelper;
import com.melberel.google.util.BillingResult;
import com.melberel.google.util.InventoryData;
import com.melberel.google.util.PurchaseRecord;
import com.melberel.util.CipherUtils;
import com.melberel.util.ConfigUtils;
import com.melberel.util.FileUtils;
import com.melberel.util.LogUtils;
import com.melberel.util.Md5Utils;
import com.melberel.util.StringUtils;
import com.melberel.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs Google Play billing flows: setup, inventory query, purchase, consume, then server
 * verification of consumed orders. One flow at a time per instance, because pay and query
 * overwrite the callback, the mode and the order.
 */
public class GooglePayHelper {

    private static final String TAG = LogUtils.getTag("GooglePayHelper");

    /**
     * Request code for the purchase screen; the host activity passes its results back through
     * handleActivityResult so they reach BillingHelper.
     */
    private static final int PURCHASE_REQUEST_CODE = 10001;

    /**
     * Limits the total consume attempts in one flow. pay and query reset the counter, so with 5
     * the sixth consume request ends the flow with -3005.
     */
    private static final int MAX_CONSUME_RETRIES = 5;

    /**
     * Cast to Activity when the purchase screen is launched, so a pay flow needs an Activity here;
     * GooglePayActivity passes itself.
     */
    private Context mContext;
    private BillingHelper iabHelper;

    /**
     * True for pay, false for query. It decides whether a clean inventory leads to the purchase
     * screen or straight to success.
     */
    private boolean isPayFlow;

    /**
     * Raw type because it holds either the pay callback, a ResultCallback<OrderInfo>, or the query
     * callback, a ResultCallback<List<OrderInfo>>; notifySuccess hands it an unchecked Object,
     * which is null or a List in the query flow.
     */
    private ResultCallback callback;

    /**
     * Created by pay with the caller's order, product and server ids; query leaves it as the
     * previous flow set it. launchPurchase reads the product and order id from it.
     */
    private OrderInfo orderInfo;

    /**
     * Counts consumeAsync calls on the single-purchase path only; bulk consumes of leftover items
     * do not touch it.
     */
    private int consumeAttempts;


    /**
     * A successful setup continues with an inventory query, so items left owned by an earlier flow
     * are consumed before a new purchase starts.
     */
    private BillingHelper.OnSetupFinishedListener setupListener = new BillingHelper.OnSetupFinishedListener() {

        @Override
        public void onSetupFinished(BillingResult result) {
            // Setup failure ends either flow with the init-failure code and the billing message,
            // or the localized text if that message is empty.
            if (!result.isSuccess()) {
                LogUtils.d(TAG, "onIabSetupFinished: 初始化失败: response=%d, msg=", result.getResponse(), result.getMessage());
                notifyError(ErrorMessages.ERROR_GOOGLE_PAY_INIT_FAIL, result.getMessage());
                return;
            }


            if (!isHelperReady()) {
                return;
            }

            queryInventory();
        }

    };

    private BillingHelper.OnInventoryQueryListener inventoryListener = new BillingHelper.OnInventoryQueryListener() {
        @Override
        public void onInventoryFinished(BillingResult result, InventoryData inv) {
            if (!result.isSuccess()) {
                LogUtils.d(TAG, "onQueryInventoryFinished: 查询失败: response=%d, msg=", result.getResponse(), result.getMessage());
                notifyError(ErrorMessages.ERROR_GOOGLE_PAY_QUERY_FAIL, result.getMessage());
                return;
            }

            if (!isHelperReady()) {
                return;
            }

            // A null list and an empty list both count as nothing left to consume.
            List<PurchaseRecord> purchases = inv.getPurchaseList();
            // 把库存里的商品都消耗掉
            if (purchases != null && !purchases.isEmpty()) {
                LogUtils.w(TAG, "onQueryInventoryFinished: 发现囤积商品");
                // Bulk consume; in the pay flow the purchase screen opens only after
                // consumeMultiListener runs.
                consumeMultiple(purchases);
            } else {
                LogUtils.d(TAG, "onQueryInventoryFinished: 没有囤积商品");
                if (isPayFlow) {
                    launchPurchase();
                } else {
                    // A query with nothing to consume succeeds with null rather than an empty
                    // list.
                    notifySuccess(null);
                }
            }
        }
    };

    private BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result, PurchaseRecord purchase) {
            if (!isHelperReady()) {
                return;
            }

            // A successful purchase enters the retry path with no message; pay reset the counter,
            // so the first consume attempt is made.
            if (result.isSuccess()) {
                LogUtils.d(TAG, "onIabPurchaseFinished: 购买成功,准备消耗该商品");
                consumeWithRetry(purchase, null);
            } else {
                int errorCode = result.getResponse();
                LogUtils.d(TAG, "onIabPurchaseFinished: 购买失败: response=%d, msg=", errorCode, result.getMessage());
                // 7: item already owned
                if (errorCode == 7) {
                    notifyError(ErrorMessages.ERROR_PAY_ITEM_ALREADY_OWNED, result.getMessage());
                } else {
                    notifyError(ErrorMessages.ERROR_PAY_PURCHASE_FAIL, result.getMessage());
                }
            }
        }
    };

    private BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(PurchaseRecord purchase, BillingResult result) {
            if (!isHelperReady()) {
                return;
            }

            // On success the order is completed and verified; on failure the same purchase is
            // consumed again until the attempt limit, and the last billing message becomes the
            // error text.
            if (result.isSuccess()) {
                LogUtils.i(TAG, "onConsumeFinished: 消耗成功: %s", purchase);
                // pay sets orderInfo, so the guard only matters without it; then the record has
                // no server id.
                if (orderInfo == null) {
                    orderInfo = new OrderInfo();

                }
                // This replaces the order id set by pay with the Google order id, and the record
                // file name is derived from it.
                orderInfo.setOrder(purchase.getOrderId());
                orderInfo.setPurchaseTime(purchase.getPurchaseTime());
                orderInfo.setProductId(purchase.getProductId());
                orderInfo.setToken(purchase.getToken());

                List<OrderInfo> list = new ArrayList<OrderInfo>();
                list.add(orderInfo);
                // Only the pay flow passes its callback, so the caller hears success or failure
                // after server verification, not after consuming.
                validateRecords(list, false, isPayFlow ? callback : null);
            } else {
                LogUtils.d(TAG, "onConsumeFinished: 消耗失败: response=%d, msg=", result.getResponse(), result.getMessage());
                consumeWithRetry(purchase, result.getMessage());
            }
        }
    };

    private BillingHelper.OnConsumeMultiFinishedListener consumeMultiListener = new BillingHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<PurchaseRecord> purchases, List<BillingResult> results) {
            // purchases and results are read by the same index, with results.size() bounding the
            // loop; failed consumes are only logged and a null purchase is skipped. Example: three
            // leftovers where the second consume fails give a list of two orders.
            List<OrderInfo> consumedList = new ArrayList<OrderInfo>();
            for (int i = 0; i < results.size(); i++) {
                BillingResult result = results.get(i);
                if (result.isSuccess()) {
                    PurchaseRecord purchase = purchases.get(i);
                    if (purchase != null) {
                        LogUtils.i(TAG, "onConsumeMultiFinished: 消耗成功: %s", purchase);
                        OrderInfo order = new OrderInfo();
                        order.setOrder(purchase.getOrderId());
                        order.setPurchaseTime(purchase.getPurchaseTime());
                        order.setProductId(purchase.getProductId());
                        order.setToken(purchase.getToken());
                        consumedList.add(order);
                    }
                } else {
                    LogUtils.d(TAG, "onConsumeMultiFinished: 消耗失败: response=%d, msg=", result.getResponse(), result.getMessage());

                }
            }

            // These orders are built fresh, so their records carry no server id, and no callback
            // is given, so the verification outcome is not reported.
            validateRecords(consumedList, false, null);

            // Verification runs on the executor, so the pay flow opens the purchase screen and the
            // query flow reports the consumed list without waiting for it.
            if (isPayFlow) {
                launchPurchase();
            } else {
                notifySuccess(consumedList);
            }
        }
    };

    public GooglePayHelper(Context context, String publicKey) {
        mContext = context;
        iabHelper = new BillingHelper(context, resolvePublicKey(context, publicKey));
        iabHelper.enableDebugLogging(LogUtils.getTag(), "Ew_GooglePay");
    }

    /**
     * A non-empty key from the pay type wins; otherwise the key comes from manifest meta-data
     * named by Constants.ExtraKeys.googlePayKeyName.
     */
    private String resolvePublicKey(Context context, String publicKey) {
        if (!StringUtils.isEmpty(publicKey)) {
            return publicKey;
        }
        return ConfigUtils.getMetaString(context, Constants.ExtraKeys.googlePayKeyName);
    }

    /**
     * The order id is stored in orderInfo and later passed as the last argument of
     * launchPurchaseFlow; it is replaced by the Google order id once the item is consumed.
     */
    public void pay(String order, final String productId, final String serverId, ResultCallback<OrderInfo> callback) {
        LogUtils.d(TAG, "pay() called with: order = [" + order + "], productId = [" + productId + "], serverId = [" + serverId + "], callback = [" + callback + "]");
        this.callback = callback;
        this.isPayFlow = true;
        consumeAttempts = 0;
        this.orderInfo = new OrderInfo();
        orderInfo.setOrder(order);
        orderInfo.setProductId(productId);
        orderInfo.setServerId(serverId);
        // Only exceptions thrown synchronously by startSetup land in this catch; a failed setup
        // reported later arrives through setupListener.
        try {
            // 开始支付流程
            iabHelper.startSetup(setupListener);
        } catch (Exception e) {
            LogUtils.w(TAG, "pay: error ", e);
            notifyError(ErrorMessages.ERROR_GOOGLE_PAY_INIT_FAIL, ErrorMessages.getMessage(mContext, ErrorMessages.ERROR_GOOGLE_PAY_INIT_FAIL));
        }
    }

    /**
     * Same setup and inventory path as pay, but it never launches a purchase and does not reset
     * orderInfo.
     */
    public void query(ResultCallback<List<OrderInfo>> callback) {
        LogUtils.d(TAG, "query() called with: callback = [" + callback + "]");
        this.callback = callback;
        this.isPayFlow = false;
        consumeAttempts = 0;
        try {
            // 开始查询流程
            iabHelper.startSetup(setupListener);
        } catch (Exception e) {
            LogUtils.w(TAG, "query: error ", e);
            notifyError(ErrorMessages.ERROR_GOOGLE_PAY_INIT_FAIL, ErrorMessages.getMessage(mContext, ErrorMessages.ERROR_GOOGLE_PAY_INIT_FAIL));
        }
    }

    /**
     * Static, so it runs without a helper instance; it verifies each decrypted record in the
     * current user's folder with fromFileRecord true and no callback, so files stay on disk until
     * the server calls them valid.
     */
    public static void retryPendingRecords() {
        List<OrderInfo> records = loadRecordsFromFiles();
        if (records != null && !records.isEmpty()) {
            validateRecords(records, true, null);
        }
    }

    /**
     * True means BillingHelper took the result; GooglePayActivity calls super.onActivityResult
     * only when this is false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private void launchPurchase() {
        iabHelper.launchPurchaseFlow((Activity) mContext,
                orderInfo.getProductId(), "inapp",
                PURCHASE_REQUEST_CODE, purchaseListener, orderInfo.getOrder());
    }

    private void queryInventory() {
        iabHelper.queryInventoryAsync(inventoryListener);
    }

    /**
     * errorMsg is null from the purchase path and the failed consume's message from
     * consumeListener; it is used only once the limit is reached.
     */
    private void consumeWithRetry(PurchaseRecord purchase, String errorMsg) {
        if (consumeAttempts < MAX_CONSUME_RETRIES) {
            consumeAttempts++;
            LogUtils.i(TAG, "doConsume: 第%d次尝试消耗商品", consumeAttempts);
            iabHelper.consumeAsync(purchase, consumeListener);
        } else {
            LogUtils.e(TAG, "doConsume: 多次消耗失败,不再尝试");
            notifyError(ErrorMessages.ERROR_PAY_CONSUME_FAIL, errorMsg);
        }
    }

    private void consumeMultiple(List<PurchaseRecord> purchases) {
        iabHelper.consumeAsync(purchases, consumeMultiListener);
    }


    /**
     * Reports a generic Google Pay error when the billing helper is missing; the listeners use the
     * false result to stop their step.
     */
    private boolean isHelperReady() {
        if (iabHelper == null) {
            LogUtils.w(TAG, "checkHelper: fail: mHelper is null");
            notifyError(ErrorMessages.ERROR_GOOGLE_PAY_ERROR, null);
            return false;
        }
        return true;
    }

    /**
     * Errors without a callback are dropped; an empty message is replaced with the localized text
     * for the code.
     */
    private void notifyError(int errorCode, String errorMsg) {
        if (callback != null) {
            if (StringUtils.isEmpty(errorMsg)) {
                errorMsg = ErrorMessages.getMessage(ActivityLauncher.getContext(),
                        errorCode);
            }
            callback.onError(errorCode, errorMsg);
        }
    }

    private void notifySuccess(Object data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * Runs on ThreadUtils' executor. For new orders the encrypted record is written first, so if
     * the app dies before the answer a file remains for retryPendingRecords; for file records only
     * the path is recomputed. The value !fromFileRecord is passed to verifyPurchase as its last
     * argument, and every callback result is posted to the UI thread.
     */
    private static void validateRecords(final List<OrderInfo> list, final boolean fromFileRecord, final ResultCallback<OrderInfo> callback) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LogUtils.d(TAG, "validateGooglePay() called with: list = [" + list + "], fromFileRecord = [" + fromFileRecord + "]");
        ThreadUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                for (final OrderInfo record : list) {
                    String path;
                    if (fromFileRecord) {
                        path = getRecordPath(record);
                    } else {
                        path = writeRecord(record);
                    }

                    LogUtils.i(TAG, "validateGooglePay: Record File Path = %s", path);
                    final String filePath = path;
                    ApiRequests.verifyPurchase(ActivityLauncher.getContext(), record,
                            new ResultCallback<Boolean>() {
                                @Override
                                public void onSuccess(Boolean valid) {
                                    // Only a valid answer deletes the record; an invalid answer or
                                    // a request error keeps the file for the next
                                    // retryPendingRecords call.
                                    if (valid) {
                                        File file = new File(filePath);
                                        // The exists check covers a record whose write failed,
                                        // since writeRecord returns the path either way.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        LogUtils.i(TAG, "ValidateSuccess: delete: %s", file.getAbsolutePath());
                                        if (callback != null) {
                                            ActivityLauncher.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onSuccess(record);
                                                }
                                            });
                                        }
                                    } else {
                                        LogUtils.e(TAG, "ValidateFailed: %s", record);
                                        if (callback != null) {
                                            ActivityLauncher.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onError(ErrorMessages.ERROR_PAY_VALIDATE_FAIL, ErrorMessages.getMessage(ActivityLauncher.getContext(), ErrorMessages.ERROR_PAY_VALIDATE_FAIL));
                                                }
                                            });
                                        }
                                    }
                                }

                                @Override
                                public void onError(final int errorCode, final String errorMsg) {
                                    LogUtils.d(TAG, "validateGooglePay onError: code=%d, msg=%s", errorCode, errorMsg);
                                    if (callback != null) {
                                        ActivityLauncher.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                callback.onError(errorCode, errorMsg);
                                            }
                                        });
                                    }
                                }
                            }, !fromFileRecord);
                }
            }
        });
    }

    /**
     * The name is the MD5 of the order id plus .rec, so the same order id always maps to the same
     * file in the current user's folder.
     */
    private static String getRecordPath(OrderInfo orderInfo) {
        return getRecordDir() + Md5Utils.toMD5(orderInfo.getOrder()) + ".rec";
    }

    private static String getRecordDir() {
        UserData userData = DataManager.getInstance().getUserData(ActivityLauncher.getContext());
        // Example: package name p and user id 42 give googlePayDir + "p/42/" where the separator
        // is "/".
        return Constants.Paths.googlePayDir + ActivityLauncher.getContext().getPackageName() + File.separator
                + userData.getUserId() + File.separator;
    }

    /**
     * The JSON is encrypted with the package name as the key. A failed write is only logged and
     * the path is still returned, so verification goes ahead without a record on disk.
     */
    private static String writeRecord(OrderInfo orderInfo) {
        String recordPath = getRecordPath(orderInfo);
        try {
            String jsonStr = orderInfo.toJson();
            String secretKey = ActivityLauncher.getContext().getPackageName();
            String data = CipherUtils.encrypt(jsonStr, secretKey);
            FileUtils.writeFile(recordPath, data);
        } catch (Exception e) {
            LogUtils.w(TAG, "writeToFile: error: ", e);

        }

        return recordPath;
    }

    private static List<OrderInfo> loadRecordsFromFiles() {
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        // Only the current user's record folder is listed; records of other users are not read.
        List<File> files = FileUtils.listFiles(getRecordDir(), new ArrayList<File>());
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    String encryptedData = FileUtils.readFile(file, Constants.Network.encoding).toString();
                    try {
                        String sJSON = CipherUtils.decrypt(encryptedData,
                                ActivityLauncher.getContext().getPackageName());
                        OrderInfo orderInfo = OrderInfo.fromJson(sJSON);
                        if (orderInfo != null) {
                            LogUtils.i(TAG, "getRecordsFromFiles: found: %s", orderInfo);
                            list.add(orderInfo);
                        }
                    } catch (Exception e) {
                        LogUtils.w(TAG, "getRecordsFromFiles: delete: " + file.getAbsolutePath() + ", error: ", e);
                        file.delete();
                    }

                }

            }
        }

        return list;
    }
}
