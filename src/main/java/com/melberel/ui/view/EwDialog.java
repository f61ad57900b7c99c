package com.melberel.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.StyleIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.util.ResourceUtil;
import com.melberel.util.StringUtils;

/**
 * Message dialog with one or two buttons. A button click dismisses the dialog, then calls its
 * listener (if any) with BUTTON_NEGATIVE for the left button or BUTTON_POSITIVE for the right one.
 * Back does not close it: callers such as GooglePayActivity report their result from a button.
 */
public class EwDialog {

    public static void show(Activity activity, String title, String message,
                            String btnText, DialogInterface.OnClickListener listener) {
        show(activity, title, message, null, null, btnText, listener);
    }

    /**
     * May be called from any thread; the dialog is built on the UI thread, and not at all once the
     * activity is finishing. A null negative text leaves only the right button.
     */
    public static void show(final Activity activity, final String title, final String message,
                            final String negativeText, final DialogInterface.OnClickListener negativeListener,
                            final String positiveText, final DialogInterface.OnClickListener positiveListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, StyleIds.dialog));
                View view = ResourceUtil.inflate(activity, LayoutIds.dialog, null);

                TextView titleTv = ResourceUtil.findChildView(view, ViewIds.dialogTitle);
                if (StringUtils.isEmpty(title)) {
                    ResourceUtil.hide(titleTv);
                } else {
                    titleTv.setText(title);
                }
                TextView messageTv = ResourceUtil.findChildView(view, ViewIds.dialogMessage);
                messageTv.setText(message);

                bindButton(dialog, ResourceUtil.<TextView>findChildView(view, ViewIds.dialogLeftBtn),
                        negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
                bindButton(dialog, ResourceUtil.<TextView>findChildView(view, ViewIds.dialogRightBtn),
                        positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);

                dialog.setContentView(view);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
    }

    private static void bindButton(final Dialog dialog, TextView button, String text,
                                   final DialogInterface.OnClickListener listener, final int which) {
        if (text == null) {
            ResourceUtil.hide(button);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
    }
}
