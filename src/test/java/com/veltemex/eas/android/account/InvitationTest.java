package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.INVITATION_TOKEN;
import static com.veltemex.eas.android.account.Account.INVITED_MOBILE;
import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.assertScreen;
import static com.veltemex.eas.android.account.Account.click;
import static com.veltemex.eas.android.account.Account.dialogMessage;
import static com.veltemex.eas.android.account.Account.invite;
import static com.veltemex.eas.android.account.Account.open;
import static com.veltemex.eas.android.account.Account.state;
import static com.veltemex.eas.android.account.Account.text;
import static com.veltemex.eas.android.account.Account.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardEmailActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardSummaryActivity;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.AppTestRunner;
import standin.CloudState;

/** Finishing an invited account from the invitation token ("t"). */
@RunWith(AppTestRunner.class)
public class InvitationTest {

    private static SetupWizardEmailActivity openWithToken(String token) {
        // Only the token goes into the launch intent, so the mobile number and anything else the
        // wizard shows must come from the server.
        Intent launch = new Intent().putExtra("t", token);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // open() first asserts that the intent LoginActivity started during setup names
        // SetupWizardEmailActivity, then builds that screen from it.
        return open(SetupWizardEmailActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void setsUpTheAccountFromTheToken() {
        CloudState.User user = invite();
        Wait.until(() -> state().terminals.containsKey(Util.getTerminalId()));
        // R.id.btn_pincode is the disarm choice passed on, which the summary's disarm_method check
        // below expects to read as PIN code.
        SetupWizardSummaryActivity summary = SetupWizardTest.fromEmailStep(openWithToken(INVITATION_TOKEN), R.id.btn_pincode);

        // The number comes from the server: the token is all the app had.
        assertEquals(Util.formatPhoneNumber(INVITED_MOBILE), text(summary, R.id.mobile_phone));
        assertEquals(summary.getString(R.string.pin_code), text(summary, R.id.disarm_method));
        assertEquals(SetupWizardTest.EMAIL, user.username);
        // The invited user, created by invite() with userStatus 1, is expected to have the
        // wizard's e-mail as username, status 0 and its token spent.
        assertEquals(0, user.userStatus);
        assertFalse(state().invitationTokens.containsKey(INVITATION_TOKEN));

        assertScreen(MainActivity.class, SetupWizardTest.logInFromSummary(summary));
        // The login from the summary is expected to have stored auth_type 2; the -1 default makes
        // a missing value fail.
        assertEquals(2, EasCfg.getUserCfg().readInt("auth_type", -1));
    }

    @Test
    public void tokenAndEmailAreChecked() {
        invite();
        // invite() still runs so a real token exists, which leaves the unknown token itself as the
        // only reason for the "invitation invalid" error.
        SetupWizardEmailActivity email = openWithToken("invite-unknown");
        type(email, R.id.front_edit, SetupWizardTest.EMAIL);
        click(email, R.id.btn_next);
        Wait.until(() -> !text(email, R.id.error_note).isEmpty());
        assertEquals("invitation invalid", text(email, R.id.error_note));

        SetupWizardEmailActivity valid = openWithToken(INVITATION_TOKEN);
        // An address without an @ is expected to get the app's invalid-address message in the
        // error note.
        type(valid, R.id.front_edit, "guest.home.example");
        click(valid, R.id.btn_next);
        Wait.until(() -> !text(valid, R.id.error_note).isEmpty());
        assertEquals(valid.getString(R.string.login_setup_invalid_email_address), text(valid, R.id.error_note));

        type(valid, R.id.front_edit, MASTER);
        click(valid, R.id.btn_next);
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The e-mail address " + MASTER + " is already used by another account.", dialogMessage());
        // The rejected address leaves the wizard on the e-mail step, so no next screen was
        // started.
        assertNull(shadowOf(valid).getNextStartedActivity());
    }
}
