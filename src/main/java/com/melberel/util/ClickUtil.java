package com.melberel.util;

import android.os.SystemClock;

public class ClickUtil {

    private static final long MIN_CLICK_INTERVAL = 500;

    /**
     * Starts one interval back, so the first click is never taken for a repeat.
     */
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * True when this click follows the last one within MIN_CLICK_INTERVAL ms. A clock that has
     * not moved forward since the last click (as under a paused test clock) does not count.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now > lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
