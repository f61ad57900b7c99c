/*
 * Provides a check for null or zero-length strings and a helper that puts plain text on the system
 * clipboard.
 */
package com.melberel.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip was there; label is the clip's description, and text is its
        // content.
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
