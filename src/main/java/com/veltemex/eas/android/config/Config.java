/*
 * Holds process-wide mutable static settings: a setup-wizard debug flag, an animation slowness
 * factor, the default locale, and a slow-network flag read and written through accessors.
 */
package com.veltemex.eas.android.config;

import java.util.Locale;

public class Config {
    public  static boolean DEBUG_SETUP_WIZARD = false;
    public  static int ANIMATION_SPEED_SLOWNESS_FACTOR = 1;

    private static boolean sUseSlowNetwork = false;

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    public static boolean DebugSlowNetwork() {
        return sUseSlowNetwork;
    }

    public static void setSlowNetwork(boolean slow) {
        sUseSlowNetwork = slow;
    }
}
