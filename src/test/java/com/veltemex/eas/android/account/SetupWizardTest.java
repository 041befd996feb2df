/*
 * Drives the first-run setup wizard under Robolectric. Each screen is opened from the Intent the
 * previous screen started, then text is typed and buttons are clicked through the Account helpers.
 * Results are checked against the server state that state() exposes and against the stored config.
 * openWizard, requestCode and smsStep bring a test to the SMS-code screen. fromEmailStep and
 * logInFromSummary carry it from the e-mail screen through the password, disarm choice and summary
 * to wherever LoginActivity routes next, and other tests in the package reuse them. Tests that
 * reach the SMS step call invite() first.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.INVITED_MOBILE;
import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.assertScreen;
import static com.veltemex.eas.android.account.Account.click;
import static com.veltemex.eas.android.account.Account.dialogMessage;
import static com.veltemex.eas.android.account.Account.invite;
import static com.veltemex.eas.android.account.Account.open;
import static com.veltemex.eas.android.account.Account.started;
import static com.veltemex.eas.android.account.Account.state;
import static com.veltemex.eas.android.account.Account.text;
import static com.veltemex.eas.android.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardDisarmSettingActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardEmailActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardMainActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardNewPwdActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardPwdAgainActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardSmsCodeActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardSummaryActivity;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.CloudState;

/** The first-run setup wizard of an invited mobile number. */
@RunWith(AppTestRunner.class)
public class SetupWizardTest {

    /**
     * fromEmailStep types these two values, and setsUpTheInvitedAccountAndLogsIn expects the
     * server's user record to hold exactly them afterwards.
     */
    static final String EMAIL = "guest@home.example";
    /**
     * Must pass all four rules that passwordMustMeetTheFourRulesAndBeRetyped checks, or the
     * new-password screen starts no next screen and fromEmailStep fails at open.
     */
    static final String PASSWORD = "Guest123!";

    /** The wizard as a fresh install opens it. */
    private static SetupWizardMainActivity openWizard() {
        // On a fresh install LoginActivity starts the wizard itself. getNextStartedActivity takes
        // that Intent, and open turns it into the running wizard.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return open(SetupWizardMainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** Types the number (national part) and asks for the SMS code. */
    private static void requestCode(SetupWizardMainActivity wizard, String number) {
        type(wizard, R.id.mobile_number_edit, number);
        // Next validates the number on the device before any server call, so a rejected number
        // leaves state().calls without a reset-code request.
        click(wizard, R.id.btn_next);
    }

    static SetupWizardSmsCodeActivity smsStep() {
        SetupWizardMainActivity wizard = openWizard();
        // The SMS screen later shows only the last three digits of this number, masked as
        // ********101.
        requestCode(wizard, "215550101");
        return open(SetupWizardSmsCodeActivity.class, started(wizard));
    }

    static String code(CloudState.User user) {
        // Reads the code the server issued for this user, keyed by userId, so callers can type or
        // compare the real code.
        return state().verificationCodes.get(user.userId);
    }

    /** The e-mail step onward, as the wizard and the invitation share it; returns the summary screen. */
    static SetupWizardSummaryActivity fromEmailStep(SetupWizardEmailActivity email, int disarmButton) {
        type(email, R.id.front_edit, EMAIL);
        click(email, R.id.btn_next);
        SetupWizardNewPwdActivity newPwd = open(SetupWizardNewPwdActivity.class, started(email));
        type(newPwd, R.id.password, PASSWORD);
        click(newPwd, R.id.btn_next);
        SetupWizardPwdAgainActivity again = open(SetupWizardPwdAgainActivity.class, started(newPwd));
        type(again, R.id.password, PASSWORD);
        click(again, R.id.btn_next);
        SetupWizardDisarmSettingActivity disarm = open(SetupWizardDisarmSettingActivity.class, started(again));
        // disarmButton picks the disarm method shown on the summary.
        click(disarm, disarmButton);
        // Only btn_no_auth raises a reminder dialog, and its positive button must be pressed
        // before the summary starts. For any other button the next started Intent is opened
        // straight away.
        if (disarmButton == R.id.btn_no_auth) {
            assertEquals(disarm.getString(R.string.login_setup_no_auth_reminder), dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return open(SetupWizardSummaryActivity.class, started(disarm));
    }

    /** Logs in from the summary; returns the screen LoginActivity then routes to. */
    static Intent logInFromSummary(SetupWizardSummaryActivity summary) {
        // The login button restarts LoginActivity. Building a fresh LoginActivity from that Intent
        // runs its routing with what the wizard stored.
        click(summary, R.id.btn_login);
        Intent restart = started(summary);
        assertScreen(LoginActivity.class, restart);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, restart).setup().get();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void setsUpTheInvitedAccountAndLogsIn() {
        CloudState.User user = invite();
        // Waits until the app has reported this install's terminal to the server before the wizard
        // starts.
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        SetupWizardSmsCodeActivity sms = smsStep();
        assertEquals("********101", text(sms, R.id.phone_num));
        // The SMS ends with the code split after three digits: for an issued code 123456 the
        // message ends in "123-456".
        assertTrue(Account.lastSms(INVITED_MOBILE).endsWith(code(user).substring(0, 3) + "-" + code(user).substring(3)));

        // Typing the full code into the hidden field submits it with no button press. The e-mail
        // step receives that code as the extra verificationCode.
        type(sms, R.id.hiddenEdit, code(user));
        Intent emailStep = started(sms);
        assertEquals(code(user), emailStep.getStringExtra("verificationCode"));
        // With btn_no_auth the summary names no authentication, and after login the user config
        // reads auth_type 1.
        SetupWizardSummaryActivity summary = fromEmailStep(open(SetupWizardEmailActivity.class, emailStep), R.id.btn_no_auth);
        assertEquals(EMAIL, text(summary, R.id.email_address));
        assertEquals(summary.getString(R.string.login_setup_no_authentication), text(summary, R.id.disarm_method));
        assertEquals(EMAIL, user.username);
        assertEquals(PASSWORD, user.password);
        assertEquals(0, user.userStatus);

        assertScreen(MainActivity.class, logInFromSummary(summary));
        assertEquals(EMAIL, EasCfg.getEasCfg().readString("user_name", ""));
        assertEquals(1, EasCfg.getUserCfg().readInt("auth_type", -1));
        // The stored access token must be a server session that belongs to the invited user.
        assertEquals(user.userId, state().sessions.get(EasCfg.getUserCfg().readString("access token", "")).userId);
    }

    @Test
    public void mobileNumberIsCheckedByTheAppAndTheServer() {
        invite();
        SetupWizardMainActivity wizard = openWizard();
        // "123" is refused on the device. The error note is shown and no
        // v2/requestPasswordResetCode call is recorded.
        requestCode(wizard, "123");
        assertEquals("Please input a valid phone number", text(wizard, R.id.error_note));
        assertTrue(state().calls.stream().noneMatch("v2/requestPasswordResetCode"::equals));

        requestCode(wizard, "211234567");   // the master's number: already set up
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(wizard.getString(R.string.login_setup_mobile_already_in_use), dialogMessage());
        // Clears the dialog so the next wait only passes on a new dialog.
        ShadowDialog.reset();

        requestCode(wizard, "219999999");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(wizard.getString(R.string.login_setup_mobile_not_invited), dialogMessage());
        // Neither server refusal started the SMS-code step.
        assertNull(shadowOf(wizard).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefusedAndCleared() {
        CloudState.User user = invite();
        SetupWizardSmsCodeActivity sms = smsStep();
        // Picks a code that cannot equal the issued one, even if the issued code is 000000.
        String wrong = code(user).equals("000000") ? "111111" : "000000";
        type(sms, R.id.hiddenEdit, wrong);
        // Waits for the server's answer, which fills the error note.
        Wait.until(() -> !text(sms, R.id.error_note).isEmpty());

        assertEquals(sms.getString(R.string.login_setup_verification_code_incorrect), text(sms, R.id.error_note));
        // The hidden field is emptied so the code can be typed again.
        assertEquals("", text(sms, R.id.hiddenEdit));
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    /**
     * Returns the drawable resource the rule's ImageView was created from: the green tick when the
     * rule is met, the grey circle when it is not.
     */
    private static int rule(Activity activity, int checkbox) {
        return shadowOf(((ImageView) activity.findViewById(checkbox)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void passwordMustMeetTheFourRulesAndBeRetyped() {
        // As the e-mail step starts it.
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), SetupWizardNewPwdActivity.class)
                .putExtra("passwordResetToken", "token").putExtra("username", EMAIL);
        SetupWizardNewPwdActivity newPwd = open(SetupWizardNewPwdActivity.class, extras);
        int[] rules = {R.id.checkbox_length, R.id.checkbox_lowercase, R.id.checkbox_uppercase, R.id.checkbox_symbol};
        String[] passwords = {"guest", "GUEST1", "guest1", "Guestx", "Guest1"};
        // met[p][r] marks password p against rule r. "guest" meets only lowercase, giving
        // {0,1,0,0}. "GUEST1" meets length, uppercase and symbol, so a digit satisfies the symbol
        // rule and six characters meet the length rule where five do not.
        int[][] met = {{0, 1, 0, 0}, {1, 0, 1, 1}, {1, 1, 0, 1}, {1, 1, 1, 0}, {1, 1, 1, 1}};
        for (int p = 0; p < passwords.length; p++) {
            type(newPwd, R.id.password, passwords[p]);
            for (int r = 0; r < rules.length; r++) {
                assertEquals(passwords[p] + " rule " + r, met[p][r] == 1 ? R.drawable.list_circle_tick_green
                        : R.drawable.validation_circle_grey, rule(newPwd, rules[r]));
            }
            click(newPwd, R.id.btn_next);
            // Only the last password, meeting all four rules, starts the next screen. Because peek
            // leaves the Intent queued, it can still be taken below.
            assertEquals(passwords[p], p == passwords.length - 1, shadowOf(newPwd).peekNextStartedActivity() != null);
        }

        Intent againStep = shadowOf(newPwd).getNextStartedActivity();
        SetupWizardPwdAgainActivity again = open(SetupWizardPwdAgainActivity.class, againStep);
        // "Guest2" differs from "Guest1", which was typed on the previous screen.
        type(again, R.id.password, "Guest2");
        click(again, R.id.btn_next);
        assertEquals(again.getString(R.string.login_setup_password_not_match), text(again, R.id.error_note));
        // A mismatch stops the step before any v2/resetPassword call.
        assertTrue(state().calls.stream().noneMatch("v2/resetPassword"::equals));
    }
}
