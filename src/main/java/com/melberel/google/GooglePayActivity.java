/*
 * Runs one Google Play purchase inside a blank activity. Arguments arrive as Intent extras, or
 * from a saved Bundle after recreation. onCreate picks the pay type whose type code is 4 from the
 * init data, builds a GooglePayHelper with that type's public key and hands a PayInfo to
 * GooglePayManager.doPay. A successful result is reported to PayStateHelper and the activity
 * finishes; an error is shown in a dialog that reports the failure and finishes when closed.
 * Activity results go to the helper first, then to ActivityResultRouter, and back press asks
 * before abandoning the payment.
 */
package com.melberel.google;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.melberel.ActivityLauncher;
import com.melberel.api.ResultCallback;
import com.melberel.bean.OrderInfo;
import com.melberel.bean.PayInfo;
import com.melberel.bean.PayType;
import com.melberel.core.DataManager;
import com.melberel.helper.PayStateHelper;
import com.melberel.helper.UserDataStore;
import com.melberel.plugin.ActivityResultRouter;
import com.melberel.ui.activity.BaseActivity;
import com.melberel.util.LogUtils;
import com.melberel.util.StringUtils;

import java.util.List;

public class GooglePayActivity extends BaseActivity {

    /**
     * Keys shared by the launch Intent extras and the saved-state Bundle, so start, readArguments
     * and onSaveInstanceState must agree on them.
     */
    protected static final String PRICE_KEY = "Price";
    protected static final String PRODUCT_ID_KEY = "ProductId";
    protected static final String SERVER_ID_KEY = "ServerId";
    protected static final String DESC_KEY = "Desc";
    protected static final String EXTRA_KEY = "Extra";

    private static final String TAG = LogUtils.getTag("GooglePayActivity");

    protected float price;
    protected String productId;
    protected String serverId;
    protected String desc;
    protected String extra;

    protected PayType payType;
    protected GooglePayHelper payHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity has no layout of its own; the empty FrameLayout only gives it a content
        // view behind the loading indicator and dialogs.
        setContentView(new FrameLayout(this));
        readArguments(savedInstanceState);
        // After recreation this runs again with the restored values, so a new payment request
        // starts.
        startPay();
    }

    private void readArguments(Bundle savedInstanceState) {
        // Saved state wins over the Intent; a missing price reads as 0.
        if (savedInstanceState != null) {
            price = savedInstanceState.getFloat(PRICE_KEY, 0);
            productId = savedInstanceState.getString(PRODUCT_ID_KEY);
            serverId = savedInstanceState.getString(SERVER_ID_KEY);
            desc = savedInstanceState.getString(DESC_KEY);
            extra = savedInstanceState.getString(EXTRA_KEY);
        } else {
            price = getIntent().getFloatExtra(PRICE_KEY, 0);
            productId = getIntent().getStringExtra(PRODUCT_ID_KEY);
            serverId = getIntent().getStringExtra(SERVER_ID_KEY);
            desc = getIntent().getStringExtra(DESC_KEY);
            extra = getIntent().getStringExtra(EXTRA_KEY);
        }
    }

    private void prepareView() {

    }

    private void startPay() {
        // A missing or empty server id is sent as "0".
        if (StringUtils.isEmpty(serverId)) {
            serverId= "0";
        }
        if (StringUtils.isEmpty(serverId)) {
            showError(getString("ig_server_id_null"));
            return;
        }


        payType = findPayType();
        if (!isValidPayType(payType)) {
            showError(getString("ig_get_pay_list_error"));
            return;
        }

        // The helper takes this activity as its Context because launching the purchase screen
        // casts it to Activity; an empty public key falls back to manifest meta-data inside
        // GooglePayHelper.
        payHelper = new GooglePayHelper(this,payType.getGooglePublicKey());
        prepareView();

        startPayment();
    }

    /**
     * Returns the first pay type whose getType() is 4, or null for a null or empty list or when
     * none matches.
     */
    private PayType findPayType() {
        final List<PayType> payTypeList = DataManager.getInstance().getInitData(this).getPayTypes();
        if (payTypeList == null || payTypeList.isEmpty()) {
            return null;
        }
        for (PayType payType : payTypeList) {
            if (payType.getType() == 4) {
                return payType;
            }
        }
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // All five arguments are saved so readArguments can rebuild the request when the activity
        // is recreated.
        outState.putFloat(PRICE_KEY, price);
        outState.putString(PRODUCT_ID_KEY, productId);
        outState.putString(SERVER_ID_KEY, serverId);
        outState.putString(EXTRA_KEY, extra);
        outState.putString(DESC_KEY, desc);
        super.onSaveInstanceState(outState);
    }


    private boolean isValidPayType(PayType payType) {
        if (payType == null || payType.getType() != 4) {
            return false;
        }

        return true;
    }




    private void startPayment() {
        requestPayment();
    }

    private void requestPayment() {
        // The price goes unchanged into both setPrice and setCents.
        final PayInfo payInfo = new PayInfo();
        payInfo.setPayType(payType);
        payInfo.setPrice(price);
        payInfo.setProductId(productId);
        payInfo.setCents(price);

        payInfo.setExtra(extra);
        payInfo.setDesc(desc);
        payInfo.setServerId(serverId);
        // Loading stays on until doPay answers; both callback branches hide it.
        showLoading();


        GooglePayManager.doPay(getApplicationContext(), payHelper, payInfo, new ResultCallback<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo data) {
                onPaySuccess(data);
            }

            public void onPaySuccess(OrderInfo orderInfo) {
                LogUtils.i(TAG, "doPay onSuccess: %s", orderInfo);
                hideLoading();

                // Payment state is reported before the activity finishes.
                PayStateHelper.onPaySuccess(getApplicationContext());
                finishSafely();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An error keeps the activity open behind a dialog; the failure is reported only
                // when that dialog is closed.
                hideLoading();
                showError(errorMsg);
            }
        });
    }

    /**
     * Single-button dialog used for setup and payment errors alike; closing it passes the same
     * message to PayStateHelper and finishes.
     */
    protected void showError(final String message) {
        showSureDialog(message, getString("ig_close"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                PayStateHelper.onPayError(getApplicationContext(), message);
                finishSafely();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first and super only sees it if unhandled;
        // ActivityResultRouter receives every result either way.
        if (!payHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultRouter.getInstance().route(this, requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {


        // Confirmation before leaving: cancelling clears the pay cache and finishes without
        // calling PayStateHelper, while continuing only dismisses the dialog.
        showConfirmDialog(getString("ig_tip_exit_pay"),
                getString("ig_cancel_pay"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        UserDataStore.getInstance().clearPayCache();
                        finishSafely();
                    }
                }, getString("ig_go_on_pay"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Launch entry point; it puts the arguments under the same keys that readArguments reads.
     */
    public static void start(Context context, float price, String productId, String serverId, String desc, String extra) {

        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(PRICE_KEY, price);
        intent.putExtra(PRODUCT_ID_KEY, productId);
        intent.putExtra(SERVER_ID_KEY, serverId);
        intent.putExtra(DESC_KEY, desc);
        intent.putExtra(EXTRA_KEY, extra);
        ActivityLauncher.start(context, intent);

    }

}
