package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.click;
import static com.veltemex.eas.android.account.Account.invite;
import static com.veltemex.eas.android.account.Account.open;
import static com.veltemex.eas.android.account.Account.started;
import static com.veltemex.eas.android.account.Account.state;
import static com.veltemex.eas.android.account.Account.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardDisarmSettingActivity;
import com.veltemex.eas.android.activity.setupwizard.SetupWizardPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.AppTestRunner;
import standin.CloudState;

/** The PIN step nothing starts: given the wizard's extras it sets the first disarm PIN. */
@RunWith(AppTestRunner.class)
public class SetupWizardPinTest {

    /**
     * Indexed by digit value, so KEYS[3] is the 3 key.
     */
    private static final int[] KEYS = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3,
            R.id.btn_num4, R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};

    private static void typePin(SetupWizardPinActivity screen, String pin) {
        for (char c : pin.toCharArray()) {
            // c - '0' turns '5' into 5; any non-digit gives a value outside 0..9 and throws
            // ArrayIndexOutOfBoundsException.
            click(screen, KEYS[c - '0']);
        }
    }

    @Test
    public void setsTheNewPinTypedTwice() {
        CloudState.User user = invite();
        // The reset token the e-mail step got for the invited account.
        CloudState.ResetToken reset = new CloudState.ResetToken();
        reset.userId = user.userId;
        // Stored under the same string the intent passes as passwordResetToken, tied to the
        // invited user's id.
        state().resetTokens.put("reset-1", reset);
        SetupWizardPinActivity screen = open(SetupWizardPinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetupWizardPinActivity.class)
                        .putExtra("passwordResetToken", "reset-1").putExtra("username", SetupWizardTest.EMAIL));

        typePin(screen, "5678");
        typePin(screen, "5679");
        // The mismatch error is read without waiting, so it is expected to appear on the main
        // thread right after the eighth tap.
        assertEquals(screen.getString(R.string.login_setup_pincode_not_match), text(screen, R.id.error_note));

        typePin(screen, "1234");   // the master's PIN
        typePin(screen, "1234");
        Wait.until(() -> !text(screen, R.id.error_note).isEmpty());
        // Unlike the mismatch, this refusal takes a server round trip, hence the wait for the
        // error note.
        assertEquals(screen.getString(R.string.setup_error_invalid_pin_code), text(screen, R.id.error_note));
        // The refused PIN must leave the invited user's panel entry without a PIN.
        assertNull(state().panel(1001).user(user.userId).pin);

        typePin(screen, "5678");
        typePin(screen, "5678");
        // started() turns the main looper until the step starts its next screen, since the save
        // reply comes from a worker thread.
        Intent next = started(screen);
        assertEquals(SetupWizardDisarmSettingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5678", next.getStringExtra("pin"));
        assertEquals(1001, next.getIntExtra("panelId", 0));
        assertEquals("5678", state().panel(1001).user(user.userId).pin);
    }
}
