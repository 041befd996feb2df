package com.veltemex.eas.android.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops repeated clicks that follow an accepted click too closely.
 */
public class AntiShakeUtils {

    private static final long MIN_CLICK_INTERVAL = 1000;

    private static long sLastClickTime = 0;

    /**
     * Returns true when the click comes within MIN_CLICK_INTERVAL ms of the last accepted click,
     * on any view; the caller then ignores it.
     */
    public static synchronized boolean isInvalidClick(View v) {
        // Time since boot, so changing the wall clock cannot open or close the window.
        long now = SystemClock.elapsedRealtime();
        // 0 means no click has been accepted yet. A rejected click does not move the window: taps
        // at 0, 600 and 1200 ms accept the first and the third.
        if (sLastClickTime != 0 && now - sLastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
