package com.telnora.rsyj;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CopyFunction {

    private static ClipboardManager mInstance;

    /**
     * Caches the clipboard service once, so later calls keep the first activity's service. Copy
     * and Paste do nothing until this has run.
     */
    public static void Init(Activity activity) {
        if(null == mInstance) {
            mInstance = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

    public static void Copy(String text) {
        if(null != mInstance) {
            ClipData clipdata = ClipData.newPlainText(null, text);
            mInstance.setPrimaryClip(clipdata);
        }
    }

    /**
     * Returns "" when Init has not run, the clipboard holds no clip or its first item has no text
     * (a URI or an intent). Only the first item's text is read.
     */
    public static String Paste() {
        String copyStr = "";
        if(null != mInstance) {
            ClipData clipData = mInstance.getPrimaryClip();
            if(null != clipData) {
                ClipData.Item item = clipData.getItemAt(0);
                if(null != item && null != item.getText())
                    copyStr = item.getText().toString();
            }
        }
        return copyStr;
    }
}
