/*
 * Checks arming from the Security tab of MainActivity, reading area modes and call counts from the
 * shared server state. The first test leaves one area and taps the outer circle with no PIN
 * stored. The PIN pad dialog then opens, the typed PIN is verified by the server once and saved,
 * and the area becomes armed with its countdown visible. The second test keeps both areas and
 * stores the PIN first. A long press then opens the slider dialog, where a drag up full-arms one
 * area and a drag down sleep-arms the other.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.area;
import static com.veltemex.eas.android.security.Security.count;
import static com.veltemex.eas.android.security.Security.dialog;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.singleArea;
import static com.veltemex.eas.android.security.Security.storePin;
import static com.veltemex.eas.android.security.Security.text;
import static com.veltemex.eas.android.security.Security.touch;
import static com.veltemex.eas.android.security.Security.typePin;
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.util.PinUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** Full arm and sleep arm. */
@RunWith(AppTestRunner.class)
public class SecurityArmTest {

    /**
     * Area modes and count() read shared state, so it is reset before each test.
     */
    @Before
    public void seed() {
        CloudStandIn.reset();
    }

    @Test
    public void aTapArmsAfterThePinIsCheckedOnce() throws Exception {
        // With area 2 removed from the master user, the page shows a single circle, whose hint
        // invites a tap.
        singleArea();
        MainActivity main = openSecurityPage();
        assertEquals("Tap to arm", text(main, R.id.hintTextView));

        // No PIN stored yet: the PIN pad comes first and the server checks the PIN.
        main.findViewById(R.id.outerCircle).performClick();
        // Because no PIN is stored yet, the tap opens the PinCodeFragment dialog and does not arm.
        Security.until(() -> dialog(main, "PinCodeFragment") != null);
        typePin(dialog(main, "PinCodeFragment").getView(), "1234");
        Security.until(() -> area(1).mode == 1);

        // The server checked the PIN exactly once, and the accepted PIN is now stored.
        assertEquals(1, count("v2/verifyDisarmPin"));
        assertEquals("1234", PinUtil.readPin());
        Security.until(() -> "ARMING".equals(text(main, R.id.statusTextView)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeTextView).getVisibility());
    }

    @Test
    public void theSliderFullArmsOneAreaAndSleepArmsTheOther() throws Exception {
        MainActivity main = openSecurityPage();
        // Storing the PIN after the page is open lets the slider arm without showing the PIN pad.
        storePin("1234");

        // Hold area 1, slide up: full arm.
        main.findViewById(R.id.area1StatusImage).performLongClick();
        // The dialog must also have its view, since its badge is looked up through getView().
        Security.until(() -> dialog(main, "SliderFragment") != null && dialog(main, "SliderFragment").getView() != null);
        // dy of -300 drags the badge from y 500 up to y 200; area 2 must stay disarmed.
        slide(main, -300);
        Security.until(() -> area(1).mode == 1);
        assertEquals(0, area(2).mode);
        // Waiting for the slider to close keeps the next long press from finding the old dialog.
        Security.until(() -> dialog(main, "SliderFragment") == null);

        // Hold area 2, slide down: sleep arm.
        main.findViewById(R.id.area2StatusImage).performLongClick();
        Security.until(() -> dialog(main, "SliderFragment") != null && dialog(main, "SliderFragment").getView() != null);
        slide(main, 300);
        Security.until(() -> area(2).mode == 2);
        assertEquals(1, area(1).mode);
        // Both areas now show their arming views, one full-armed and one sleep-armed.
        Security.until(() -> main.findViewById(R.id.armingArea2View).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.armingArea1View).getVisibility());
    }

    private static void slide(MainActivity main, int dy) {
        // Sends down at y 500, then move and up at 500 + dy, all at x 10; for example, dy 300 ends
        // at y 800.
        View badge = dialog(main, "SliderFragment").getView().findViewById(R.id.layout_center_status);
        touch(badge, MotionEvent.ACTION_DOWN, 500);
        touch(badge, MotionEvent.ACTION_MOVE, 500 + dy);
        touch(badge, MotionEvent.ACTION_UP, 500 + dy);
    }
}
