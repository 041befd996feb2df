/*
 * Walks the password reset flow, in which PasswordResetActivity shows one step fragment at a time
 * in fragment_container: the e-mail (step 1), the SMS code (step 2), a new password (step 3) and
 * its repetition (step 4). Each test reaches the activity by clicking the login form's
 * forgot_password link and building the activity from the intent that click started. The helpers
 * look views up inside whichever step is on top, so they are used after waitForStep has confirmed
 * which step that is. Results are checked against the server's stored user password, verification
 * codes and recorded calls.
 */
package com.veltemex.eas.android.account;

import static com.veltemex.eas.android.account.Account.MASTER;
import static com.veltemex.eas.android.account.Account.advance;
import static com.veltemex.eas.android.account.Account.notFirstRun;
import static com.veltemex.eas.android.account.Account.started;
import static com.veltemex.eas.android.account.Account.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.LoginActivity;
import com.veltemex.eas.android.activity.PasswordResetActivity;
import com.veltemex.eas.android.fragment.PasswordResetFragment1;
import com.veltemex.eas.android.fragment.PasswordResetFragment2;
import com.veltemex.eas.android.fragment.PasswordResetFragment3;
import com.veltemex.eas.android.fragment.PasswordResetFragment4;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.AppTestRunner;

/** Resetting a forgotten password from the login form's link. */
@RunWith(AppTestRunner.class)
public class PasswordResetTest {

    /**
     * For tests that never drive the activity's lifecycle.
     */
    private static PasswordResetActivity openFromLoginForm() {
        return controlFromLoginForm().get();
    }

    /**
     * The reset activity is built from the intent started(login) returns, so the login form must
     * be set up and its link clicked first, with the clock advanced 2000 ms before the click and
     * 3000 ms after it.
     */
    private static ActivityController<PasswordResetActivity> controlFromLoginForm() {
        notFirstRun();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        advance(2000);
        login.findViewById(R.id.forgot_password).performClick();
        advance(3000);
        return Robolectric.buildActivity(PasswordResetActivity.class, started(login)).setup();
    }

    /** The step on top. */
    private static Fragment step(PasswordResetActivity reset) {
        // Returns null while no step is attached, which makes view and the helpers above it throw
        // a NullPointerException.
        return reset.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static void waitForStep(PasswordResetActivity reset, Class<?> step) {
        Wait.until(() -> step.isInstance(step(reset)));
    }

    /**
     * The same id, such as btn_next or password, resolves to whichever step is showing, so the
     * helpers work across steps.
     */
    private static View view(PasswordResetActivity reset, int id) {
        return step(reset).getView().findViewById(id);
    }

    private static String text(PasswordResetActivity reset, int id) {
        return ((TextView) view(reset, id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers, so the step's validation reacts as it would to
     * typing.
     */
    private static void type(PasswordResetActivity reset, int id, String text) {
        ((TextView) view(reset, id)).setText(text);
    }

    /**
     * Idling the main looper runs the work the click posted, such as a fragment transaction,
     * before the caller checks.
     */
    private static void click(PasswordResetActivity reset, int id) {
        view(reset, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Step 3's Next reacts to a touch, not a click. */
    private static void touchNext(PasswordResetActivity reset) {
        View next = view(reset, R.id.btn_next);
        // A DOWN then an UP at (5, 5) with the same time make a tap; each event is recycled after
        // dispatch because obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 5, 5, 0);
            next.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 600 ms are advanced because step 2 waits that long after input before sending the code.
     */
    private static void typeCode(PasswordResetActivity reset, String code) {
        type(reset, R.id.hiddenEdit, code);
        advance(600);
    }

    @Test
    public void resetsThePasswordWithTheSmsCode() {
        PasswordResetActivity reset = openFromLoginForm();
        type(reset, R.id.front_edit, MASTER);
        click(reset, R.id.btn_next);
        waitForStep(reset, PasswordResetFragment2.class);
        // The phone number on step 2 is compared in its masked form exactly.
        assertEquals("+********567", text(reset, R.id.phone_num));

        // The code the server generated for user 1 is read from its state, so no fixed code is
        // needed.
        typeCode(reset, state().verificationCodes.get(1));
        waitForStep(reset, PasswordResetFragment3.class);
        type(reset, R.id.password, "Newpass1");
        // Step 3's Next is touched, step 4's clicked.
        touchNext(reset);
        waitForStep(reset, PasswordResetFragment4.class);
        type(reset, R.id.password, "Newpass1");
        click(reset, R.id.btn_next);

        // The activity finishing marks success; the server's user 1 then holds the new password.
        Wait.until(reset::isFinishing);
        assertEquals("Newpass1", state().user(1).password);
    }

    @Test
    public void emailCodeAndPasswordsAreChecked() {
        PasswordResetActivity reset = openFromLoginForm();
        // An incomplete address such as master@home keeps Next disabled until a full one is typed.
        type(reset, R.id.front_edit, "master@home");
        assertFalse(view(reset, R.id.btn_next).isEnabled());
        type(reset, R.id.front_edit, MASTER);
        assertTrue(view(reset, R.id.btn_next).isEnabled());
        click(reset, R.id.btn_next);
        waitForStep(reset, PasswordResetFragment2.class);

        String code = state().verificationCodes.get(1);
        // The wrong code always differs from the real one: 111111 if the server chose 000000, else
        // 000000. The step shows error_1103 in error_note and empties hiddenEdit for another try.
        typeCode(reset, code.equals("000000") ? "111111" : "000000");
        Wait.until(() -> !text(reset, R.id.error_note).isEmpty());
        assertEquals(reset.getString(R.string.error_1103), text(reset, R.id.error_note));
        assertTrue(view(reset, R.id.error_note).isShown());
        assertEquals("", text(reset, R.id.hiddenEdit));

        typeCode(reset, code);
        waitForStep(reset, PasswordResetFragment3.class);
        // newpass1 is refused and step 3 stays on top, while Newpass1, which differs only by its
        // capital, moves on.
        type(reset, R.id.password, "newpass1");
        touchNext(reset);
        assertTrue(step(reset) instanceof PasswordResetFragment3);
        type(reset, R.id.password, "Newpass1");
        touchNext(reset);
        waitForStep(reset, PasswordResetFragment4.class);

        // A repetition that does not match shows change_password_not_match, and the stored
        // password stays Master123!.
        type(reset, R.id.password, "Newpass2");
        click(reset, R.id.btn_next);
        assertEquals(reset.getString(R.string.change_password_not_match), text(reset, R.id.error_note));
        assertEquals("Master123!", state().user(1).password);
    }

    @Test
    public void theCodeStepsDelayedWorkOutlivesAStopButNotTheStep() {
        ActivityController<PasswordResetActivity> controller = controlFromLoginForm();
        PasswordResetActivity reset = controller.get();
        type(reset, R.id.front_edit, MASTER);
        click(reset, R.id.btn_next);
        waitForStep(reset, PasswordResetFragment2.class);

        // Resend disables itself; after 60000 ms spent stopped, it is enabled again on resume, so
        // its countdown is not held back by the stop.
        click(reset, R.id.btn_resend);
        assertFalse(view(reset, R.id.btn_resend).isEnabled());
        controller.pause().stop();
        advance(60000);
        controller.restart().resume();
        assertTrue(view(reset, R.id.btn_resend).isEnabled());

        // Back within the 600 ms before the code goes out, then away from step 1 during its request.
        type(reset, R.id.hiddenEdit, state().verificationCodes.get(1));
        // Back is pressed before the 600 ms pass, so step 1 is on top when the delay ends and the
        // code must not be sent.
        reset.onBackPressed();
        advance(600);
        assertTrue(step(reset) instanceof PasswordResetFragment1);
        // Next on step 1 requests a code again and the step is then removed at once; the third
        // v2/requestPasswordResetCode call (after the first request and the resend) shows the
        // request reached the server.
        view(reset, R.id.btn_next).performClick();
        reset.getSupportFragmentManager().beginTransaction().remove(step(reset)).commitNow();
        Wait.until(() -> state().calls.stream().filter("v2/requestPasswordResetCode"::equals).count() == 3);
        // 500 ms give a late response time to act; neither the abandoned code nor step 1's answer
        // may lead to v2/getPasswordResetToken.
        Wait.settle(500);
        assertFalse(state().calls.contains("v2/getPasswordResetToken"));
    }
}
