/*
 * Lets the user attach an email address to the account. While the email field changes, the submit
 * button's background shows whether the text is a valid address. Pressing submit validates again,
 * shows a tip popup on failure, and otherwise calls EmailBindService under a loading dialog. On
 * success it shows a toast, stores the current user from DataManager through UserDataStore and
 * finishes. On failure it shows the error as a toast and stays open. The close button also stores
 * the user and finishes, and the back key does nothing, so close and a successful bind are the
 * only ways out.
 */
package com.melberel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melberel.ActivityLauncher;
import com.melberel.api.ResultCallback;
import com.melberel.bean.ApiResult;
import com.melberel.bean.UserData;
import com.melberel.core.DataManager;
import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.helper.UserDataStore;
import com.melberel.user.EmailBindService;
import com.melberel.util.ClickUtil;
import com.melberel.util.StringUtils;
import com.melberel.util.ValidateUtil;

/**
 * 绑定邮箱
 */
public class BindEmailActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener {

    private View closeBtn;

    private EditText emailEt;
    private View submitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId(LayoutIds.activityBindEmail));
        handleArguments(savedInstanceState);
        initViews();
        initData();
    }

    @SuppressWarnings("unused")
    private void handleArguments(Bundle savedInstanceState) {

    }

    private void initViews() {

        closeBtn = findViewByName(ViewIds.closeBtn);
        closeBtn.setOnClickListener(this);

        emailEt = findViewByName(ViewIds.emailEt);
        emailEt.addTextChangedListener(this);

        submitBtn = findViewByName(ViewIds.submitBtn);
        submitBtn.setOnClickListener(this);
    }

    private void initData() {
        updateSubmitButton();
    }

    public static void launch(Context context) {
        ActivityLauncher.start(context, BindEmailActivity.class);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil reports as fast clicks are dropped, so a quick double tap cannot
        // start two bind requests.
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (v.equals(closeBtn)) {
            // 保存用户信息
            saveUserAndFinish();
        } else if (v.equals(submitBtn)) {
            bindEmail();
        }
    }

    private void bindEmail() {
        // 校验信息
        if (!validateEmail(true)) {
            return;
        }
        showLoading();
        EmailBindService.bind(this, emailEt.getText().toString(), new ResultCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                onEmailBound(result);
            }

            public void onEmailBound(ApiResult apiResult) {
                hideLoading();
                showToast(getString("ig_bind_email_success"));
                saveUserAndFinish();
            }

            @Override
            public void onError(int code, String exception) {
                // The loading dialog is hidden on both outcomes. The error text is shown as it
                // arrives, and the field keeps its text so the user can try again.
                hideLoading();
                showToast(exception);
            }
        });
    }

    private void saveUserAndFinish() {
        // 保存用户信息
        UserData user = DataManager.getInstance().getUserData(this);
        UserDataStore.getInstance().save(user);
        finishSafely();
    }

    private void updateSubmitButton() {
        // Called with showError false, so typing only restyles the button. The button stays
        // clickable, and bindEmail validates again with tips shown.
        if (!validateEmail(false)) {
            setViewBackground(submitBtn, false);
            return;
        }
        setViewBackground(submitBtn, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSubmitButton();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Empty input and a malformed address get different tips. The empty check comes first so that
     * an empty field never reaches the format check.
     */
    private boolean validateEmail(boolean showError) {
        String email = emailEt.getText().toString();
        if (StringUtils.isEmpty(email)) {
            if (showError) showTipPopup(emailEt, getString("ig_input_error_email_empty"));
            return false;
        }
        if (!ValidateUtil.isEmail(email)) {
            if (showError) showTipPopup(emailEt, getString("ig_input_error_email_format_wrong"));
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    }
}
