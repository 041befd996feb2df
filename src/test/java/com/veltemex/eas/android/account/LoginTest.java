/*
 * Drives the login form with Robolectric and checks the results against the server state read
 * through state(): a successful login, rejected credentials, an unknown terminal, a retry dropped
 * after leaving the form, the landscape layout with a trip to the reset screen, a user without a
 * panel, and a failed connection. Most tests start from openForm and then call logIn, which only
 * sends the request. Results are read from the stored EasCfg values, the server's recorded
 * sessions and calls, and the latest dialog Robolectric tracks.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.MASTER_PASSWORD;
import static com.veltemex.eas.android.account.Account.advance;
import static com.veltemex.eas.android.account.Account.assertScreen;
import static com.veltemex.eas.android.account.Account.dialogMessage;
import static com.veltemex.eas.android.account.Account.notFirstRun;
import static com.veltemex.eas.android.account.Account.started;
import static com.veltemex.eas.android.account.Account.state;
import static com.veltemex.eas.android.account.Account.text;
import static com.veltemex.eas.android.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.PasswordResetActivity;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.CloudStandIn;
import standin.CloudState;

/** Logging in with e-mail and password on the login form. */
@RunWith(AppTestRunner.class)
public class LoginTest {

    /** The login form after its fade-in, with this terminal known to the server. */
    private static LoginActivity openForm() {
        // Called before the activity is built, so whatever it stores is already there when the
        // form's setup reads its config.
        notFirstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waiting until the server knows this device's terminal id keeps the following login off
        // the unknown-terminal path, which unknownTerminalIsReportedAndTheLoginRetried reaches on
        // purpose by clearing the terminals.
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        advance(2000);
        return login;
    }

    /**
     * Fills the e-mail field (front_edit) and the password, then clicks; it does not wait for the
     * response, so callers poll spinning or the server state afterwards.
     */
    private static void logIn(LoginActivity login, String username, String password) {
        type(login, R.id.front_edit, username);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /**
     * The button is hidden while a request is in flight, so any visibility other than VISIBLE is
     * read as the login still running.
     */
    private static boolean spinning(LoginActivity login) {
        return login.findViewById(R.id.btn_login).getVisibility() != View.VISIBLE;
    }

    @Test
    public void logsInAndOpensMainActivity() {
        LoginActivity login = openForm();
        View button = login.findViewById(R.id.btn_login);
        type(login, R.id.front_edit, MASTER);
        // Five characters keep the button disabled while the full master password enables it, so
        // the password is validated before any request can be sent.
        type(login, R.id.password, "Maste");
        assertFalse(button.isEnabled());
        type(login, R.id.password, MASTER_PASSWORD);
        assertTrue(button.isEnabled());

        button.performClick();
        // The logined flag marks a finished login; 3000 ms more are advanced so the switch to
        // MainActivity has happened before assertScreen checks it.
        Wait.until(() -> EasCfg.getEasCfg().readBoolean("logined", false));
        advance(3000);

        assertScreen(MainActivity.class, started(login));
        assertEquals(MASTER, EasCfg.getEasCfg().readString("user_name", ""));
        assertFalse(EasCfg.getEasCfg().readBoolean("first_time_use", true));
        // Tokens and user_role live in the per-user config, so that config is initialised for the
        // master account before it is read.
        EasCfg.initUserCfg(MASTER);
        // The stored access token must be a key of the server's sessions, and that session must
        // belong to user 1 and carry the refresh token the app stored.
        CloudState.Session session = state().sessions.get(EasCfg.getUserCfg().readString("access token", ""));
        assertNotNull(session);
        assertEquals(1, session.userId);
        assertEquals(session.refreshToken, EasCfg.getUserCfg().readString("refresh token", ""));
        assertEquals(5, EasCfg.getUserCfg().readInt("user_role", 0));
    }

    @Test
    public void wrongPasswordOrUnknownUserShowsTheHint() {
        LoginActivity login = openForm();
        // Known user, wrong password: once the button is back, the hint shows the error text, the
        // password field is emptied and the button is disabled again, as with any empty password.
        logIn(login, MASTER, "Wrong123!");
        Wait.until(() -> !spinning(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_hint).getVisibility());
        assertEquals("Incorrect e-mail or password.", text(login, R.id.error_hint));
        assertEquals("", text(login, R.id.password));
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        // Unknown e-mail: right after the click the hint is already invisible, so each new attempt
        // hides the previous error; it shows again once the response is handled.
        logIn(login, "nobody@home.example", MASTER_PASSWORD);
        assertEquals(View.INVISIBLE, login.findViewById(R.id.error_hint).getVisibility());
        Wait.until(() -> !spinning(login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.error_hint).getVisibility());
        // Neither failed attempt created a session on the server.
        assertTrue(state().sessions.isEmpty());
    }

    @Test
    public void unknownTerminalIsReportedAndTheLoginRetried() {
        LoginActivity login = openForm();
        // Clearing the terminals after the form registered makes the next login meet a terminal
        // the server does not know.
        state().terminals.clear();
        logIn(login, MASTER, MASTER_PASSWORD);

        // The app registers the terminal again but keeps spinning instead of failing; the 5000 ms
        // advance lets the delayed retry run, so the server records exactly two v2/login calls.
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        assertTrue(spinning(login));
        advance(5000);
        Wait.until(() -> EasCfg.getEasCfg().readBoolean("logined", false));
        assertEquals(2, state().calls.stream().filter("v2/login"::equals).count());
    }

    @Test
    public void aRetryDueWhileTheFormIsAwayIsDropped() {
        notFirstRun();
        // Same setup as openForm, but the controller is kept so the activity can be paused and
        // stopped.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        advance(2000);
        state().terminals.clear();
        logIn(login, MASTER, MASTER_PASSWORD);
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        // The form is stopped after the terminal is registered again but before the 5000 ms retry
        // delay ends, so the pending retry must not go out and v2/login stays at one call.
        controller.pause().stop();
        advance(5000);
        assertEquals(1, state().calls.stream().filter("v2/login"::equals).count());
    }

    /**
     * The land qualifier runs this test with the landscape resources.
     */
    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheFormShowsAndComesBackFromTheResetScreen() {
        notFirstRun();
        // A stored user_name is what the form is expected to show again in front_edit after coming
        // back.
        EasCfg.getEasCfg().writeString("user_name", MASTER).apply();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        advance(2000);
        assertTrue(login.findViewById(R.id.email_address).isShown());
        login.findViewById(R.id.forgot_password).performClick();
        advance(3000);
        assertScreen(PasswordResetActivity.class, started(login));

        // Pausing, stopping, restarting and resuming mirrors the return from the reset screen;
        // after 2000 ms the button is shown, the e-mail is kept, and typing only the password
        // enables the button.
        controller.pause().stop().restart().resume();
        advance(2000);
        assertTrue(login.findViewById(R.id.btn_login).isShown());
        assertEquals(MASTER, text(login, R.id.front_edit));
        type(login, R.id.password, MASTER_PASSWORD);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void noPanelShowsTheRoleMessageAndStoresNothing() {
        LoginActivity login = openForm();
        // Emptying panel 1001's users leaves the master account without a panel; the login then
        // shows role_legal_without_panel and writes neither logined nor user_name.
        state().panel(1001).users.clear();
        logIn(login, MASTER, MASTER_PASSWORD);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);

        assertEquals(login.getString(R.string.role_legal_without_panel), dialogMessage());
        assertFalse(EasCfg.getEasCfg().readBoolean("logined", false));
        assertEquals("", EasCfg.getEasCfg().readString("user_name", ""));
    }

    @Test
    public void networkFailureShowsItsDialog() {
        LoginActivity login = openForm();
        // Without a v2/login handler the request fails, which the app reports with the
        // connect_failure dialog; the finally block puts the same handler back even if the wait
        // throws, so later requests reach it again.
        CloudStandIn.Handler handler = CloudStandIn.get().endpoints.remove(CloudStandIn.API + "v2/login");
        try {
            logIn(login, MASTER, MASTER_PASSWORD);
            Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            CloudStandIn.get().endpoints.put(CloudStandIn.API + "v2/login", handler);
        }
        assertEquals(login.getString(R.string.connect_failure), dialogMessage());
        assertFalse(EasCfg.getEasCfg().readBoolean("logined", false));
    }
}
