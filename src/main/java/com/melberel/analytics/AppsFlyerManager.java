/*
 * Sends account and purchase events to the AppsFlyer SDK through a lazily created singleton. init
 * reads the AppsFlyer key through ConfigUtils.getMetaString and starts tracking. Each track method
 * builds a fresh map of event values and passes it to AppsFlyerLib under a fixed event name.
 * Sign-up and login take the user and account objects from the caller, while the two purchase
 * methods load the current UserData from DataManager themselves. Nothing here makes init run
 * first; the track methods go straight to AppsFlyerLib.
 */
package com.melberel.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.melberel.bean.AccountInfo;
import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.util.ConfigUtils;
import com.melberel.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer事件统计
 */
public class AppsFlyerManager {
    private static final String TAG = LogUtils.getTag("AppsFlyerManager");
    /**
     * Name that init looks up through ConfigUtils.getMetaString to get the AppsFlyer key; the key
     * itself is not in code.
     */
    private static final String APPS_FLYER_KEY_NAME = "IG_AF_KEY";
    /**
     * Shared instance, created on the first getInstance call and then reused for the rest of the
     * process.
     */
    private static AppsFlyerManager instance;

    private AppsFlyerManager() {
    }

    /**
     * Checks instance once without a lock for the common case, then again inside the class lock,
     * so two threads racing on the first call still create only one manager.
     */
    public static AppsFlyerManager getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerManager.class) {
                if (instance == null) {
                    instance = new AppsFlyerManager();
                }
            }
        }
        return instance;
    }


    /**
     * The null second argument registers no conversion listener, so attribution data is not passed
     * back to the app from here. startTracking runs after init so that the SDK already holds its
     * key when tracking begins.
     */
    public void init(Application app) {
        LogUtils.d(TAG, "init() called with: app = [" + app + "]");
        String appsFlyerKey = ConfigUtils.getMetaString(app, APPS_FLYER_KEY_NAME);
        AppsFlyerLib.getInstance().init(appsFlyerKey, null, app);
        AppsFlyerLib.getInstance().startTracking(app);
    }


    /**
     * USERNAME and OPEN_ID come from userData and USER_TYPE from accountInfo, so both must be
     * non-null or a NullPointerException is thrown before any event is sent. time is passed
     * through as the raw string the caller gives.
     */
    public void trackSignUp(Context ctx, UserData userData, AccountInfo accountInfo, String time) {
        LogUtils.d(TAG, "onSignUp() called with: ctx = [" + ctx + "], userData = [" + userData + "], accountInfo = ["
                + accountInfo + "], time = [" + time + "]");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("USERNAME", userData.getUsername());
        eventValue.put("OPEN_ID", userData.getOpenId());
        eventValue.put("USER_TYPE", accountInfo.getUserType());
        eventValue.put("TIME", time);
        AppsFlyerLib.getInstance().trackEvent(ctx, "af_complete_registration", eventValue);
    }


    /**
     * Sends the same four values as trackSignUp; only the event name differs, af_login.
     */
    public void trackLogin(Context ctx, UserData userData, AccountInfo accountInfo, String time) {
        LogUtils.d(TAG, "onLogin() called with: ctx = [" + ctx + "], userData = [" + userData + "], accountInfo = ["
                + accountInfo + "], time = [" + time + "]");
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("USERNAME", userData.getUsername());
        eventValue.put("OPEN_ID", userData.getOpenId());
        eventValue.put("USER_TYPE", accountInfo.getUserType());
        eventValue.put("TIME", time);
        AppsFlyerLib.getInstance().trackEvent(ctx, "af_login", eventValue);
    }


    /**
     * Unlike sign-up and login, the user is looked up from DataManager with ctx rather than passed
     * in. The price goes under af_price and the currency is always sent as USD, so a price in any
     * other currency is recorded as dollars.
     */
    public void trackPurchaseStart(Context ctx, float price, String productId, String productName, String orderNumber, String time) {
        LogUtils.d(TAG, "onPurchaseStart() called with: ctx = [" + ctx + "], price = [" + price + "], productId = ["
                + productId + "], productName = [" + productName + "], cpOrder = [" + orderNumber + "], time = [" + time + "]");
        UserData userData = DataManager.getInstance().getUserData(ctx);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("USERNAME", userData.getUsername());
        eventValue.put("OPEN_ID", userData.getOpenId());
        eventValue.put("PRODUCT_NAME", productName);
        eventValue.put("TIME", time);
        eventValue.put("af_order_id", orderNumber);
        eventValue.put("af_content_id", productId);
        eventValue.put("af_price", price);
        eventValue.put("af_currency", "USD");
        // The start of a purchase is reported as the add-to-cart event, not as a purchase.
        AppsFlyerLib.getInstance().trackEvent(ctx, "af_add_to_cart", eventValue);
    }


    /**
     * Reports a completed purchase as af_purchase. The price goes under af_revenue here, where
     * trackPurchaseStart uses af_price. googleOrder is sent as af_receipt_id and orderNumber as
     * af_order_id.
     */
    public void trackPurchaseSuccess(Context ctx, float price, String productId, String productName, String orderNumber,
                                     String googleOrder, String time) {
        LogUtils.d(TAG, "onPurchaseSuccess() called with: ctx = [" + ctx + "], price = [" + price + "], productId = ["
                + productId + "], productName = [" + productName + "], cpOrder = [" + orderNumber + "], googleOrder = ["
                + googleOrder + "], time = [" + time + "]");
        UserData userData = DataManager.getInstance().getUserData(ctx);
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("USERNAME", userData.getUsername());
        eventValue.put("OPEN_ID", userData.getOpenId());
        eventValue.put("PRODUCT_NAME", productName);
        eventValue.put("TIME", time);
        eventValue.put("af_order_id", orderNumber);
        eventValue.put("af_receipt_id", googleOrder);
        eventValue.put("af_content_id", productId);
        eventValue.put("af_revenue", price);
        eventValue.put("af_currency", "USD");
        AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);
    }


}
