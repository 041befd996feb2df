/*
 * Checks the hold-to-panic gesture on the big button of a single-area panel. A hold of 1.5 s
 * released early must send no v2/triggerAlarm. A hold left down must send exactly one, set area
 * 1's alarm status to 10 in CloudStandIn, and end with the page showing ALARM and no progress
 * dialog.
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
import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.AppTestRunner;
import standin.CloudStandIn;

/** Holding the big button 3 s raises a panic alarm. */
@RunWith(AppTestRunner.class)
public class SecurityPanicTest {

    @Test
    public void holdingThreeSecondsRaisesThePanicAlarmAndLettingGoEarlySendsNothing() throws Exception {
        CloudStandIn.reset();
        singleArea();
        MainActivity main = openSecurityPage();
        storePin("1234");
        View button = main.findViewById(R.id.largeButton);
        assertEquals(View.VISIBLE, button.getVisibility());

        touch(button, MotionEvent.ACTION_DOWN, 10);
        Security.settle(1500);
        touch(button, MotionEvent.ACTION_UP, 10);
        // The release comes at 1500 ms and the check waits another 2500 ms, 4000 ms after the
        // press, so a timer that survived the release would already have fired.
        Security.settle(2500);
        assertEquals(0, count("v2/triggerAlarm"));

        touch(button, MotionEvent.ACTION_DOWN, 10);
        // This press is never released; the poll lets time pass until the hold reaches its
        // threshold and the alarm is sent once.
        Security.until(() -> count("v2/triggerAlarm") == 1);
        assertEquals(10, area(1).alarmStatus);
        // The stand-in's long-poll command makes the page read the alarm.
        Security.until(() -> "ALARM".equals(text(main, R.id.statusTextView)));
        // The progress dialog going away shows the alarm request has completed.
        Security.until(() -> dialog(main, "ProgressFragment") == null);
    }
}
