/*
 * Gives the app's screens a common base. On creation it requests a title-less full-screen window,
 * calls DataManager's checkCache and resolves the two button backgrounds; subclasses then set
 * their own content. The remaining methods wrap ResourceUtil, so subclasses can find views,
 * layouts, strings and other resources by the names in ResourceIds, and wrap EwDialog,
 * EwLoadingDialog, TipPopup and ToastUtil for user feedback. One loading dialog and one tip popup
 * are each held in a field that is reused or replaced on the next show and cleared on dismissal.
 * onPause drops the popup, and onDestroy drops both.
 */
package com.melberel.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melberel.core.DataManager;
import com.melberel.ui.ResourceIds.DrawableIds;
import com.melberel.ui.view.EwDialog;
import com.melberel.ui.view.EwLoadingDialog;
import com.melberel.ui.view.TipPopup;
import com.melberel.util.ResourceUtil;
import com.melberel.util.ScreenUtil;
import com.melberel.util.ToastUtil;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends Activity {

    /**
     * Built on the first showLoading and reused until hideLoading dismisses it and sets the field
     * back to null.
     */
    private EwLoadingDialog loadingDialog;

    /**
     * The input tip currently on screen. showTipPopup dismisses the previous popup before
     * assigning a new one here.
     */
    private TipPopup tipPopup;

    /**
     * Drawable ids resolved once in initResources. They stay 0 until onCreate has run, and
     * setBackgroundResource(0) clears a view's background instead of styling it.
     */
    protected int enabledBtnBg;
    protected int disabledBtnBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any subclass calls setContentView, because requestWindowFeature is
        // rejected once content has been set. Subclasses call super.onCreate first, which keeps
        // that order.
        setFullScreen();
        initResources();
    }

    private void initResources() {
        // This runs before the body of any subclass onCreate, including when the activity is
        // recreated from saved state.
        DataManager.getInstance().checkCache(this);

        enabledBtnBg = getDrawableId(DrawableIds.selectorLongRoundBtnEffects);
        disabledBtnBg = getDrawableId(DrawableIds.shapeLongRoundBtnForbidden);
    }

    protected void setFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is anchored to a view in this window, so it is dismissed as soon as the screen
        // leaves the foreground.
        dismissTipPopup();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing both here keeps them from staying attached to the window of a destroyed
        // activity.
        dismissTipPopup();
        hideLoading();
    }


    protected void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    protected void showToastWithDuration(String msg, boolean longDuration) {
        ToastUtil.showToast(this, msg, longDuration);
    }

    protected <T extends View> T findViewByName(String resName) {
        return ResourceUtil.findView(this, resName);
    }

    protected <T extends View> T findChildViewByName(View parentView,
                                                     String resName) {
        return ResourceUtil.findChildView(parentView, resName);
    }

    protected View inflateLayout(String resName, ViewGroup parent) {
        return ResourceUtil.inflate(this, resName, parent);
    }

    protected int getLayoutId(String resName) {
        return ResourceUtil.getLayoutId(this, resName);
    }

    protected Drawable getDrawable(String resName) {
        return ResourceUtil.getDrawable(this, resName);
    }

    protected int getDrawableId(String resName) {
        return ResourceUtil.getDrawableId(this, resName);
    }

    protected String getString(String resName) {
        return ResourceUtil.getString(this, resName);
    }

    protected String formatString(String resName, Object... formatArgs) {
        return ResourceUtil.format(this, resName, formatArgs);
    }

    protected int getStyleId(String resName) {
        return ResourceUtil.getStyleId(this, resName);
    }

    protected int getColorId(String resName) {
        return ResourceUtil.getColorId(this, resName);
    }

    protected int getAnimId(String resName) {
        return ResourceUtil.getAnimId(this, resName);
    }

    protected int getRawId(String resName) {
        return ResourceUtil.getRawId(this, resName);
    }

    protected int getMenuId(String resName) {
        return ResourceUtil.getMenuId(this, resName);
    }

    protected int getViewId(String resName) {
        return ResourceUtil.getResId(this, resName, "id");
    }

    protected void hideView(View view) {
        ResourceUtil.hide(view);
    }

    protected void setViewVisible(View view, boolean visible) {
        ResourceUtil.setVisible(view, visible);
    }

    protected String getInputText(EditText editText) {
        // A null field yields "" instead of a NullPointerException, so validators treat missing
        // input and empty input alike.
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

    protected boolean isPortrait() {
        return ScreenUtil.isPortrait(this);
    }

    protected void finishSafely() {
        // The check for an activity that is already finishing makes repeated calls harmless.
        // Posting through runOnUiThread lets callbacks call this from any thread.
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    protected void showSureDialog(String message, OnClickListener sureListener) {
        showCustomDialog(null, message,
                getString("ig_sure"), sureListener);
    }

    protected void showSureDialog(String message, String sureMessage, OnClickListener sureListener) {
        showCustomDialog(null, message,
                sureMessage, sureListener);
    }

    protected void showMessageDialog(String message) {
        showCustomDialog(null, message, getString("ig_sure"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    protected void showMessageDialogAndExit(final String message) {
        showCustomDialog(null, message, getString("ig_sure"),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishSafely();
                    }
                });
    }

    protected void showMessageDialogWithButton(String message, String btnMessage) {
        showCustomDialog(null, message, btnMessage,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    protected void showCustomDialog(String title, String message,
                                    String btnMessage, OnClickListener listener) {
        EwDialog.show(this, title, message, btnMessage, listener);
    }

    protected void showConfirmDialog(String message,
                                     OnClickListener negativeListener, OnClickListener positiveListener) {
        // The negative button reads "ig_cancel" and the positive button reads "ig_sure". The title
        // arrives as null through the next overload.
        showConfirmDialog(message, getString("ig_cancel"), negativeListener,
                getString("ig_sure"), positiveListener);
    }

    protected void showConfirmDialog(String message,
                                     String negativeBtnMessage, OnClickListener negativeListener,
                                     String positiveBtnMessage, OnClickListener positiveListener) {
        showConfirmDialog(null, message, negativeBtnMessage,
                negativeListener, positiveBtnMessage, positiveListener);
    }

    protected void showConfirmDialog(String title, String message,
                                     String negativeBtnMessage, OnClickListener negativeListener,
                                     String positiveBtnMessage, OnClickListener positiveListener) {
        EwDialog.show(this, title, message, negativeBtnMessage, negativeListener,
                positiveBtnMessage, positiveListener);
    }

    protected void showLoading() {
        showLoading(null);
    }

    protected void showLoading(String message) {
        // A dialog cannot attach to the window of an activity that is finishing, so the call is
        // dropped.
        if (isFinishing()) {
            return;
        }
        // The message is applied only when the dialog is built. If an instance is still held, it
        // is shown again with the message it was built with.
        if (loadingDialog == null) {
            loadingDialog = new EwLoadingDialog.LoadingDialogBuilder(this)
                    .setMessage(message)
                    .build();
        }
        loadingDialog.show();
    }

    protected void hideLoading() {
        // The field is cleared only when the dialog was showing. A dialog that is held but hidden
        // stays, and the next showLoading reuses it.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    protected void showTipPopup(View editText, String tip) {
        // The old popup is cleared first, so at most one tip is on screen.
        dismissTipPopup();
        tipPopup = new TipPopup(getActivity(), editText,
                tip, new TipPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                // This also clears the field when the popup closes by itself, so a later
                // dismissTipPopup does not act on a popup that is already gone.
                dismissTipPopup();
            }
        });
        tipPopup.show();
    }

    protected void dismissTipPopup() {
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    protected void setViewBackground(View view, boolean enabled) {
        applyViewBackground(view, enabled);
    }

    private void applyViewBackground(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setBackgroundResource(enabled ? enabledBtnBg : disabledBtnBg);
    }

    // 隐藏键盘
    protected void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (this.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(this
                            .getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected Activity getActivity() {
        return this;
    }
}
