package com.veltemex.eas.android.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.util.EasCfg;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the account tests (log in, setup wizard, password reset). */
final class Account {
    static final String MASTER = "master@home.example";
    static final String MASTER_PASSWORD = "Master123!";
    /** The number the master invited (see invite()). */
    static final String INVITED_MOBILE = "+64215550101";
    static final String INVITATION_TOKEN = "invite-0002";

    private Account() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    /** A user the master invited to area 1 of the seed panel, not set up yet, with its token. */
    static CloudState.User invite() {
        CloudState.User user = new CloudState.User();
        // The new id is one above the highest existing one: ids 1 and 2 give 3, and an empty list
        // gives 1.
        for (CloudState.User other : state().users) {
            user.userId = Math.max(user.userId, other.userId);
        }
        user.userId++;
        user.nickName = "Guest";
        user.mobile = INVITED_MOBILE;
        user.userRole = 6;
        // Status 1 until the wizard finishes; InvitationTest expects 0 afterwards.
        user.userStatus = 1;
        user.selectedPanelId = 1001;
        state().users.add(user);
        CloudState.PanelUser onPanel = new CloudState.PanelUser();
        onPanel.userId = user.userId;
        onPanel.userRoleOnPanel = 6;
        onPanel.areaNos.add(1);
        state().panel(1001).users.add(onPanel);
        // Maps the token to the user; finishing the setup removes it.
        state().invitationTokens.put(INVITATION_TOKEN, user.userId);
        return user;
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    static void logIn(String username, String password) throws Exception {
        Session.logIn(username, password);
    }

    /** The app has been used before: the login form instead of the setup wizard. */
    static void notFirstRun() {
        EasCfg.getEasCfg().writeBoolean("first_time_use", false).apply();
    }

    /** Runs the main looper's clock forward (transitions, delayed steps). */
    static void advance(long millis) {
        // idleFor moves the looper clock forward, so posted delayed steps run, not just pending
        // ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the next screen the activity starts. */
    static Intent started(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent it returns, so it is kept here and not read a
        // second time.
        Wait.until(() -> {
            next.set(shadowOf(activity).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Opens the screen an intent names, as the system would. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertScreen(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a view; ButterKnife takes the next tap only after a main-looper turn. */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this turn a second click() on the same screen would be ignored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The message of the dialog shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the last SMS the stand-in sent to a number, or null. */
    static String lastSms(String mobile) {
        String last = null;
        for (String message : state().messages) {
            // Messages are logged as "sms <mobile> <text>". The trailing space stops one number
            // from matching a longer number that begins with it. A later match replaces an earlier
            // one.
            if (message.startsWith("sms " + mobile + " ")) {
                last = message.substring(("sms " + mobile + " ").length());
            }
        }
        return last;
    }
}
