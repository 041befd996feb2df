/*
 * Checks how MainActivity treats the session when it stops, depending on the per-user auto_login
 * flag. Each test logs the master in, stores the flag and opens MainActivity. It then drives the
 * lifecycle with the controller and reads the stored login flag and access token to see whether
 * the session survived. A share_timestamp written before stopping stands for an open share chooser
 * and is expected to spare the session once, and to be cleared on resume.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.MASTER_PASSWORD;
import static com.veltemex.eas.android.account.Account.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppTestRunner;

/** With auto-login off the session ends when the app goes to the background. */
@RunWith(AppTestRunner.class)
public class AutoLogoutTest {

    private static ActivityController<MainActivity> openMain(boolean autoLogin) throws Exception {
        logIn(MASTER, MASTER_PASSWORD);
        // As the Settings switch stores it.
        EasCfg.getUserCfg().writeBoolean("auto_login", autoLogin).apply();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Gives startup work MainActivity hands to other threads or the looper 300 ms to finish
        // before the lifecycle is driven.
        Wait.settle(300);
        return main;
    }

    /**
     * Logged in only while the app-wide logined flag is true and the user's access token is
     * non-empty; either one cleared counts as logged out.
     */
    private static boolean loggedIn() {
        return EasCfg.getEasCfg().readBoolean("logined", false)
                && !EasCfg.getUserCfg().readString("access token", "").isEmpty();
    }

    @Test
    public void autoLoginOffEndsTheSessionInTheBackgroundButNotDuringAShare() throws Exception {
        ActivityController<MainActivity> main = openMain(false);

        // A share chooser is open, as CameraFragment opens it.
        EasCfg.getUserCfg().writeLong("share_timestamp", System.currentTimeMillis()).apply();
        // Stopping with a fresh share_timestamp is expected to leave both the session and the
        // activity alone.
        main.pause().stop();
        assertTrue(loggedIn());
        assertFalse(main.get().isFinishing());

        // Back from the chooser the grace period ends.
        main.restart().resume();
        // Resuming is expected to remove share_timestamp, so the second stop sees no share, ends
        // the session and finishes the activity.
        assertEquals(-1L, EasCfg.getUserCfg().readLong("share_timestamp", -1L));
        main.pause().stop();
        assertFalse(loggedIn());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void autoLoginOnKeepsTheSession() throws Exception {
        ActivityController<MainActivity> main = openMain(true);
        main.pause().stop();
        assertTrue(loggedIn());
        assertFalse(main.get().isFinishing());
    }
}
