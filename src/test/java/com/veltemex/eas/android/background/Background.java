package com.veltemex.eas.android.background;


import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.util.Util;

import org.robolectric.Robolectric;


import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the background-job tests (push, polling, LAN panel, diagnostics, icons). */
public final class Background {
    public static final String MASTER = "master@home.example";

    private Background() {}

    public static CloudState state() {
        return CloudStandIn.get().state;
    }

    /** This install's terminal as the stand-in knows it, once the app has reported it. */
    public static CloudState.Terminal terminal() {
        // The terminal only appears once the app has reported it, so this waits for that first.
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        return state().terminals.get(Util.getTerminalId());
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    public static void logIn() throws Exception {
        Session.logIn();
    }

    /** Logs in, opens MainActivity and waits until the Security page has read the panel. */
    public static MainActivity openMain() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The v2/getFaultInfo call is the sign that the Security page has read the panel.
        Wait.until(() -> state().calls.contains("v2/getFaultInfo"));
        return main;
    }

    public static int count(String call) {
        int n = 0;
        // Counts under the state's lock, because the app keeps adding calls while the test reads
        // them.
        synchronized (state()) {
            for (String c : state().calls) {
                if (c.equals(call)) {
                    n++;
                }
            }
        }
        return n;
    }
}
