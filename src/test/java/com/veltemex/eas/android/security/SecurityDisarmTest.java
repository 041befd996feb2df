/*
 * Checks how a tap on the security page's outer circle disarms area 1 according to the auth_type
 * in the user config: the PIN pad with a stored PIN or a server check, no prompt, or the
 * fingerprint dialog falling back to the pad, plus the immediate disarm from the alarm state.
 * Before each test the server is reset, set up by singleArea, and area 1 is put in mode 1, which
 * the first test sees shown as ARMED. Each test opens the page, clicks outerCircle and waits with
 * Security.until on the area's mode, the dialogs found by fragment tag, or the server's
 * per-endpoint call counts.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.area;
import static com.veltemex.eas.android.security.Security.count;
import static com.veltemex.eas.android.security.Security.dialog;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.panel;
import static com.veltemex.eas.android.security.Security.singleArea;
import static com.veltemex.eas.android.security.Security.storePin;
import static com.veltemex.eas.android.security.Security.text;
import static com.veltemex.eas.android.security.Security.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.authentication.Authenticator;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** Disarm by the user's auth_type, and from the alarm state. */
@RunWith(AppTestRunner.class)
public class SecurityDisarmTest {

    /**
     * Mode 1 on area 1 is the starting point every test measures against, waiting for mode 0 or
     * asserting it is still 1.
     */
    @Before
    public void armedSingleArea() {
        CloudStandIn.reset();
        singleArea();
        area(1).mode = 1;
    }

    @Test
    public void thePinPadChecksTheStoredPinThenDisarms() throws Exception {
        // With a PIN stored, typing the same PIN disarms without any v2/verifyDisarmPin call, so
        // the comparison happens on the device.
        MainActivity main = openSecurityPage();
        storePin("1234");
        assertEquals("ARMED", text(main, R.id.statusTextView));

        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        View pad = dialog(main, "PinCodeFragment").getView();
        typePin(pad, "1234");
        Security.until(() -> area(1).mode == 0);
        Security.until(() -> "DISARMED".equals(text(main, R.id.statusTextView)));
        assertEquals(0, count("v2/verifyDisarmPin"));
    }

    @Test
    public void aPinUnlikeTheStoredOneIsCheckedAndCountedByTheServer() throws Exception {
        MainActivity main = openSecurityPage();
        storePin("1234");
        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        View pad = dialog(main, "PinCodeFragment").getView();
        TextView note = pad.findViewById(R.id.error_note);
        // A different PIN goes to the server, which raises user 1's pinFailures to 1 while the pad
        // shows the error note.
        typePin(pad, "9999");
        Security.until(() -> panel().user(1).pinFailures == 1 && note.getText().length() > 0);
        assertEquals("Incorrect PIN code.", note.getText().toString());
        assertTrue(note.isShown());
        // The stored PIN now also reaches the server, hence two v2/verifyDisarmPin calls in all,
        // and it still disarms.
        typePin(pad, "1234");
        Security.until(() -> area(1).mode == 0);
        assertEquals(2, count("v2/verifyDisarmPin"));
    }

    @Test
    public void aPadClosedWhileTheServerChecksGivesOnlyItsCancel() throws Exception {
        MainActivity main = openSecurityPage();
        // The server holds its answer until the pad is closed.
        boolean[] answer = {false};
        String path = CloudStandIn.API + "v2/verifyDisarmPin";
        CloudStandIn.Handler check = CloudStandIn.get().endpoints.get(path);
        // The replacement waits on the state object's monitor until answer[0] is set, then passes
        // the call to the original handler; the finally block sets the flag and calls notifyAll
        // under the same monitor, so the held request ends whether or not the body passed, and the
        // original handler is put back.
        CloudStandIn.get().endpoints.put(path, (params, state) -> {
            while (!answer[0]) {
                try {
                    state.wait();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return check.handle(params, state);
        });
        try {
            main.findViewById(R.id.outerCircle).performClick();
            Security.until(() -> dialog(main, "PinCodeFragment") != null);
            View pad = dialog(main, "PinCodeFragment").getView();
            typePin(pad, "1234");
            // Touching swipe_exit_container closes the pad while the server still holds the check;
            // the Authenticator must already report itself not busy and the dialog must go.
            Security.touch(pad.findViewById(R.id.swipe_exit_container), MotionEvent.ACTION_DOWN, 5);
            assertFalse(Authenticator.getInstance(main).isBusy());
            Security.until(() -> dialog(main, "PinCodeFragment") == null);
        } finally {
            synchronized (Security.state()) {
                answer[0] = true;
                Security.state().notifyAll();
            }
            CloudStandIn.get().endpoints.put(path, check);
        }
        // After the held check is released and 1500 ms settle, its late answer must not disarm:
        // area 1 stays in mode 1 and v2/setArmMode is never called.
        Security.settle(1500);
        assertEquals(1, area(1).mode);
        assertEquals(0, count("v2/setArmMode"));
    }

    @Test
    public void withoutAStoredPinTheServerChecksItAndCountsWrongTries() throws Exception {
        MainActivity main = openSecurityPage();
        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        View pad = dialog(main, "PinCodeFragment").getView();
        TextView note = pad.findViewById(R.id.error_note);

        // Without a stored PIN each 0000 goes to the server; round i waits until pinFailures
        // equals i and the note shows error_1113, then clears the note so the next wait sees only
        // new text.
        for (int i = 1; i <= 3; i++) {
            typePin(pad, "0000");
            // The lambda needs an effectively final copy of the loop counter.
            int tries = i;
            Security.until(() -> Security.panel().user(1).pinFailures == tries && note.getText().length() > 0);
            assertEquals(main.getString(R.string.error_1113), note.getText().toString());
            note.setText("");
        }
        // The fourth try is refused whatever the PIN.
        typePin(pad, "1234");
        // After three failures even 1234 is refused with the too-many-attempts text and area 1
        // stays in mode 1.
        Security.until(() -> note.getText().length() > 0);
        assertEquals("Too many attempts. Please try again later.", note.getText().toString());
        assertEquals(1, area(1).mode);
    }

    @Test
    public void noPromptWhenTheUserChoseNone() throws Exception {
        MainActivity main = openSecurityPage();
        storePin("1234");
        // auth_type 1 is written after the page opened; the next tap disarms with no pad ever
        // appearing.
        EasCfg.getUserCfg().writeInt("auth_type", 1).apply();

        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> area(1).mode == 0);
        assertNull(dialog(main, "PinCodeFragment"));
    }

    @Test
    public void aFingerprintDisarmsAndThreeMissesFallBackToThePin() throws Exception {
        // The permission is granted and Robolectric's fingerprint shadow reports hardware and one
        // enrolled fingerprint before the page opens; auth_type 3 then brings up the fingerprint
        // dialog on a tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager finger = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        MainActivity main = openSecurityPage();
        storePin("1234");
        EasCfg.getUserCfg().writeInt("auth_type", 3).apply();

        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "FingerprintFragment") != null);
        // Three failed reads replace the fingerprint dialog with the PIN pad.
        finger.authenticationFails();
        finger.authenticationFails();
        finger.authenticationFails();
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        Security.until(() -> dialog(main, "FingerprintFragment") == null);
        // Backspace on the still empty pad closes it, leaving area 1 in mode 1 and the
        // Authenticator free.
        dialog(main, "PinCodeFragment").getView().findViewById(R.id.btn_backspace).performClick();
        Security.until(() -> dialog(main, "PinCodeFragment") == null);
        assertEquals(1, area(1).mode);
        assertFalse(Authenticator.getInstance(main).isBusy());

        // A second tap shows the fingerprint dialog again; its cancel button closes it and also
        // frees the Authenticator.
        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "FingerprintFragment") != null);
        dialog(main, "FingerprintFragment").getView().findViewById(R.id.cancel_button).performClick();
        Security.until(() -> dialog(main, "FingerprintFragment") == null);
        assertFalse(Authenticator.getInstance(main).isBusy());

        // A third tap and a successful read disarm the area.
        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "FingerprintFragment") != null);
        finger.authenticationSucceeds();
        Security.until(() -> area(1).mode == 0);
    }

    @Test
    public void aTapInTheAlarmStateDisarmsAtOnce() throws Exception {
        // Two areas: the alarm shows the single circle, the disarmed page both areas again.
        panel().user(1).areaNos.add(2);
        // Setting alarmStatus to 5 before the page opens makes it show ALARM.
        area(1).alarmStatus = 5;
        MainActivity main = openSecurityPage();
        storePin("1234");
        assertEquals("ALARM", text(main, R.id.statusTextView));

        // In the alarm state the tap clears alarmStatus and disarms with no PIN pad, even though a
        // PIN is stored.
        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> area(1).alarmStatus == 0);
        assertEquals(0, area(1).mode);
        assertNull(dialog(main, "PinCodeFragment"));
        // The page leaves the alarm once the long poll reports the disarm.
        Security.until(() -> main.findViewById(R.id.multiAreaView).isShown());
        // Once the page has left the alarm, the progress dialog must be gone and the hint hidden.
        Security.until(() -> dialog(main, "ProgressFragment") == null);
        assertFalse(main.findViewById(R.id.hintTextView).isShown());
    }
}
