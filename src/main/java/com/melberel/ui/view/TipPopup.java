package com.melberel.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.util.ResourceUtil;

/**
 * Input error tip shown under its anchor (an input field). It does not take focus, so typing
 * goes on; a touch outside it dismisses it.
 */
public class TipPopup {

    public interface OnDismissListener {
        void onDismiss();
    }

    private final View anchor;
    private final PopupWindow popupWindow;

    public TipPopup(Activity activity, View anchor, String tip, final OnDismissListener listener) {
        this.anchor = anchor;
        View view = ResourceUtil.inflate(activity, LayoutIds.inputErrorAlert, null);
        TextView tipTv = ResourceUtil.findChildView(view, ViewIds.inputErrorTv);
        tipTv.setText(tip);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // Outside touches reach the popup only when it has a background.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onDismiss();
            }
        });
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
