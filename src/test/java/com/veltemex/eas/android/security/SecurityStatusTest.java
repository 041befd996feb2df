/*
 * Checks what the Security page draws from CloudStandIn state: the two-area layout with names and
 * a fault banner, one area counting down its exit delay, an offline panel, and closing the
 * sleep-arm tooltip with a real touch. Each test changes the shared state after the reset and
 * before openSecurityPage, so the first render already shows the change. The first test also waits
 * for the panel's MAC and Base64 LAN credential to be stored in the user config.
 */
package com.veltemex.eas.android.security;

import static com.veltemex.eas.android.security.Security.area;
import static com.veltemex.eas.android.security.Security.openSecurityPage;
import static com.veltemex.eas.android.security.Security.panel;
import static com.veltemex.eas.android.security.Security.singleArea;
import static com.veltemex.eas.android.security.Security.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.util.EasCfg;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** The Security page shows the live state of the active panel. */
@RunWith(AppTestRunner.class)
public class SecurityStatusTest {

    @Before
    public void seed() {
        // Gives each test fresh CloudStandIn state before it makes its own changes.
        CloudStandIn.reset();
    }

    @Test
    public void showsBothAreasAndTheFaultBanner() throws Exception {
        area(2).mode = 1;
        panel().faults.add("Front door open");
        MainActivity main = openSecurityPage();

        assertEquals(View.VISIBLE, main.findViewById(R.id.multiAreaView).getVisibility());
        assertEquals("House", text(main, R.id.area1Name));
        assertEquals("Garage", text(main, R.id.area2Name));
        // isShown also checks ancestors, so these views count as hidden whether they or a parent
        // container are not visible in the multi-area layout.
        assertFalse(main.findViewById(R.id.statusTextView).isShown());
        assertFalse(main.findViewById(R.id.outerCircle).isShown());
        assertFalse(main.findViewById(R.id.centerImageView).isShown());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fault_banner).getVisibility());

        // Shortly after start the panel's LAN credential and MAC are stored.
        Security.until(() -> "AA:BB:CC:DD:EE:01".equals(EasCfg.getUserCfg().readString("panel_mac_address", "")));
        // The credential is stored as Base64 and decoded here with DEFAULT flags to compare the
        // plain text.
        assertEquals("panel:panel1001", new String(Base64.decode(
                EasCfg.getUserCfg().readString("panel_credential", ""), Base64.DEFAULT)));
    }

    @Test
    public void oneAreaShowsItsStateAndTheExitDelayCountdown() throws Exception {
        singleArea();
        area(1).mode = 1;
        // An armedAt of now means the exit delay has just begun, so the page reads ARMING and its
        // countdown is near full length.
        area(1).armedAt = System.currentTimeMillis();
        MainActivity main = openSecurityPage();

        assertEquals("ARMING", text(main, R.id.statusTextView));
        assertEquals(View.VISIBLE, main.findViewById(R.id.timeTextView).getVisibility());
        // parseInt also fails the test if the field is not a plain number, and the check allows an
        // exit delay of up to 30.
        assertTrue(Integer.parseInt(text(main, R.id.timeTextView)) <= 30);
        assertEquals("Tap to disarm", text(main, R.id.hintTextView));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fault_banner).getVisibility());
    }

    @Test
    public void anOfflinePanelShowsOffline() throws Exception {
        singleArea();
        // An online value of 0 marks the panel offline.
        panel().online = 0;
        MainActivity main = openSecurityPage();

        assertEquals("SYSTEM OFFLINE", text(main, R.id.statusTextView));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.largeButton).getVisibility());
    }

    @Test
    public void aFingerOnTheSleepArmTipsCloseImageClosesTheTip() throws Exception {
        singleArea();
        MainActivity main = openSecurityPage();
        View tip = Security.onPage(main, R.id.sleepArm_tooltip);
        assertTrue(tip.isShown());

        View close = Security.onPage(main, R.id.sleepArm_tooltip_close_button);
        int[] at = new int[2];
        close.getLocationInWindow(at);
        // The centre of the close button in window coordinates: its left edge plus half its width,
        // and the same for height.
        float x = at[0] + close.getWidth() / 2f;
        float y = at[1] + close.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down then up at the same point and time, sent through the decor view so the window finds
        // the target by hit-testing, as for a real finger, instead of calling performClick.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            main.getWindow().getDecorView().dispatchTouchEvent(event);
            // recycle returns the obtained event to the pool after it is sent.
            event.recycle();
        }
        Security.settle(100);

        assertFalse(tip.isShown());
        // The dismissal is stored in getEasCfg, not in the user config.
        assertTrue(EasCfg.getEasCfg().readBoolean("has_closed_sleep_arm_tooltip", false));
    }
}
