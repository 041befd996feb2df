/*
 * Covers ways the panel refuses v2/setArmMode and how the Security page answers each, on a
 * single-area panel reseeded before every test. The first test walks through three refusals in a
 * row (reboot, learning mode, open faults) by setting and clearing flags on CloudStandIn state
 * around each tap. It ends by confirming the faults dialog so the arm goes through. The other
 * tests check that a wrong stored PIN is wiped and asked for again through PinCodeFragment, and
 * that a refused sleep arm from the slider leaves the area disarmed with an error dialog.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.area;
import static com.veltemex.eas.android.security.Security.count;
import static com.veltemex.eas.android.security.Security.dialog;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.panel;
import static com.veltemex.eas.android.security.Security.singleArea;
import static com.veltemex.eas.android.security.Security.state;
import static com.veltemex.eas.android.security.Security.storePin;
import static com.veltemex.eas.android.security.Security.typePin;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.util.PinUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** Refusals of v2/setArmMode. */
@RunWith(AppTestRunner.class)
public class SecurityRefusalTest {

    @Before
    public void seed() {
        CloudStandIn.reset();
        singleArea();
    }

    @Test
    public void rebootLearningModeAndFaultsAreToldAndFaultsCanBeArmedAnyway() throws Exception {
        MainActivity main = openSecurityPage();
        storePin("1234");
        View circle = main.findViewById(R.id.outerCircle);

        // The flag is set only for this tap and cleared after the toast, so the next tap reaches
        // the next refusal.
        state().rebooting = true;
        circle.performClick();
        Security.until(() -> main.getString(R.string.xmpp_server_reboot).equals(ShadowToast.getTextOfLatestToast()));
        state().rebooting = false;

        panel().learningMode = true;
        Security.settle(1600);  // the circle is locked 1.5 s after each arm
        circle.performClick();
        Security.until(() -> message(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.panel_in_learning_mode)));
        // Closing the learning-mode dialog before the flag is cleared keeps it from being read as
        // the latest dialog in the faults check.
        ShadowDialog.getLatestDialog().dismiss();
        panel().learningMode = false;

        panel().faults.add("Front door open");
        panel().faults.add("Low battery");
        Security.settle(1600);
        circle.performClick();
        Security.until(() -> message(ShadowDialog.getLatestDialog()).startsWith("There are currently"));
        // Two faults were added, so the message reports 2.
        assertEquals("There are currently 2 faults in the system. Do you want to arm anyway?",
                message(ShadowDialog.getLatestDialog()));
        // The area stays in mode 0 while the dialog waits; only the positive button sends the arm
        // again.
        assertEquals(0, area(1).mode);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Security.until(() -> area(1).mode == 1);
        // Four calls: one for each of the three refused taps and one for the confirmed arm.
        assertEquals(4, count("v2/setArmMode"));
    }

    @Test
    public void aWrongStoredPinIsClearedAndAskedForAgain() throws Exception {
        MainActivity main = openSecurityPage();
        // 4321 is not the panel user's PIN, as the later success with 1234 shows.
        storePin("4321");

        main.findViewById(R.id.outerCircle).performClick();
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        // The refused PIN is cleared from storage before the pad is shown.
        assertEquals("", PinUtil.readPin());
        View pad = dialog(main, "PinCodeFragment").getView();
        assertEquals(main.getString(R.string.use_pin_code_when_disarm_fail),
                ((TextView) pad.findViewById(R.id.error_note)).getText().toString());
        typePin(pad, "1234");
        Security.until(() -> area(1).mode == 1);
        // The PIN that was accepted is stored in its place.
        assertEquals("1234", PinUtil.readPin());
    }

    @Test
    public void aRefusedSleepArmShowsTheSleepArmError() throws Exception {
        // The refusal flag is set before the page opens, so the first state already carries it.
        area(1).sleepArmRefused = true;
        MainActivity main = openSecurityPage();
        storePin("1234");

        // A long press opens the slider instead of arming straight away.
        main.findViewById(R.id.outerCircle).performLongClick();
        Security.until(() -> dialog(main, "SliderFragment") != null && dialog(main, "SliderFragment").getView() != null);
        View badge = dialog(main, "SliderFragment").getView().findViewById(R.id.layout_center_status);
        // Press, move and release on the center badge perform the slide that asks for a sleep arm.
        Security.touch(badge, MotionEvent.ACTION_DOWN, 500);
        Security.touch(badge, MotionEvent.ACTION_MOVE, 800);
        Security.touch(badge, MotionEvent.ACTION_UP, 800);
        Security.until(() -> message(ShadowDialog.getLatestDialog()).equals(main.getString(R.string.sleep_arm_error)));
        assertEquals(0, area(1).mode);
    }

    /**
     * Returns "" for a missing or hidden dialog, or one without a message view. This lets the
     * polls above call equals or startsWith before any dialog exists.
     */
    private static String message(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView view = dialog.findViewById(android.R.id.message);
        return view == null ? "" : view.getText().toString();
    }
}
