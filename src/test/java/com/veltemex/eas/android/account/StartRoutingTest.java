/*
 * Checks where LoginActivity sends the user at start. Each test writes config, builds
 * LoginActivity with a launch Intent, then reads the next started activity or the fragment shown.
 * savedLogin writes the logged-in flags and user name into the app-wide config. It then opens the
 * per-user config for MASTER and writes the token and role there. With a saved login, launch
 * extras go on to MainActivity, and an invitation token "t" logs out and opens the e-mail step
 * instead. Without one, the login form is shown.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.assertScreen;
import static com.veltemex.eas.android.account.Account.notFirstRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardEmailActivity;
import com.veltemex.eas.android.fragment.LoginFragment;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.AppTestRunner;

/** Where LoginActivity (the launcher) sends the user; the first run is in AppStartTest. */
@RunWith(AppTestRunner.class)
public class StartRoutingTest {

    /** A login stored the way LoginFragment stores it. */
    private static void savedLogin() {
        EasCfg.getEasCfg().writeBoolean("logined", true).writeString("user_name", MASTER)
                .writeBoolean("first_time_use", false).apply();
        // Opens the per-user config for MASTER so that getUserCfg writes land in that user's
        // store, not the app-wide one.
        EasCfg.initUserCfg(MASTER);
        EasCfg.getUserCfg().writeString("access token", "token-1").writeInt("user_role", 5).apply();
    }

    @Test
    public void savedLoginOpensMainActivityWithTheExtras() {
        savedLogin();
        // Both extras must reach MainActivity unchanged.
        Intent launch = new Intent().putExtra("handler", "EventHistory").putExtra("panelId", 1001);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertScreen(MainActivity.class, next);
        assertEquals("EventHistory", next.getStringExtra("handler"));
        assertEquals(1001, next.getIntExtra("panelId", 0));
        // LoginActivity finishes itself once it has routed.
        assertTrue(login.isFinishing());
    }

    @Test
    public void invitationTokenEndsTheSessionAndOpensTheEmailStep() {
        savedLogin();
        // The token wins over the saved login. logined is cleared, the access token emptied, and
        // the token passed on under the same "t" key.
        Intent launch = new Intent().putExtra("t", "invite-0002");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertScreen(SetupWizardEmailActivity.class, next);
        assertEquals("invite-0002", next.getStringExtra("t"));
        assertFalse(EasCfg.getEasCfg().readBoolean("logined", true));
        assertEquals("", EasCfg.getUserCfg().readString("access token", ""));
    }

    @Test
    public void otherwiseShowsOneLoginForm() {
        // Not a first run and no saved login, so no activity is started.
        notFirstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
        // Exactly one fragment, so the form is not added twice.
        assertEquals(1, login.getSupportFragmentManager().getFragments().size());
    }
}
