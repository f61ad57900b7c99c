/*
 * A modal spinner dialog built only through LoadingDialogBuilder, which gathers an optional
 * message and creates a new dialog on each build. The style and layout come from ResourceUtil by
 * resource name, and the caller shows and dismisses the dialog itself.
 */
package com.melberel.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melberel.ui.ResourceIds.LayoutIds;
import com.melberel.ui.ResourceIds.StyleIds;
import com.melberel.ui.ResourceIds.ViewIds;
import com.melberel.util.ResourceUtil;
import com.melberel.util.StringUtils;

/**
 * Spinner with an optional message. Back does not close it; the code that showed it does.
 */
public class EwLoadingDialog extends Dialog {

    private EwLoadingDialog(Activity activity, String message) {
        super(activity, ResourceUtil.getStyleId(activity, StyleIds.loading));
        View view = ResourceUtil.inflate(activity, LayoutIds.loading, null);
        TextView tipTv = ResourceUtil.findChildView(view, ViewIds.loadingTipTv);
        // A null or empty message hides the tip text, leaving the spinner alone.
        if (StringUtils.isEmpty(message)) {
            ResourceUtil.hide(tipTv);
        } else {
            tipTv.setText(message);
        }
        setContentView(view);
        // Not cancelable, so back and outside touches leave it open until the caller dismisses it.
        setCancelable(false);
    }

    public static class LoadingDialogBuilder {
        private final Activity activity;
        private String message;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each call builds a separate dialog with the current message; the builder keeps no
         * reference to it.
         */
        public EwLoadingDialog build() {
            return new EwLoadingDialog(activity, message);
        }
    }
}
