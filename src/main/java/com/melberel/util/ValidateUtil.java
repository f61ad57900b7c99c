/*
 * True only when the whole text matches the platform's email address pattern; null gives false.
 */
package com.melberel.util;

import android.util.Patterns;

public class ValidateUtil {

    public static boolean isEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
