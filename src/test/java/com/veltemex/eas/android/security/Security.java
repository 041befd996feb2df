package com.veltemex.eas.android.security;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.fragment.SecurityFragment;
import com.veltemex.eas.android.util.PinUtil;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the Security tab tests. */
final class Security {
    static final String MASTER = "master@home.example";

    private Security() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    static CloudState.Panel panel() {
        // Panel 1001 is the one the tests seed and inspect; SecurityPanelsTest expects it to be
        // named Home.
        return state().panel(1001);
    }

    static CloudState.Area area(int areaNo) {
        for (CloudState.Area area : panel().areas) {
            if (area.areaNo == areaNo) {
                return area;
            }
        }
        // Null when the panel has no such area, so a caller reading a field of it fails with a
        // NullPointerException.
        return null;
    }

    /** Leaves the master user with area 1 only, so the page shows one circle. */
    static void singleArea() {
        // Integer.valueOf selects remove(Object); remove(2) would instead drop whatever entry sits
        // at index 2.
        panel().user(1).areaNos.remove(Integer.valueOf(2));
    }

    /** Logs in with v2/login and stores the session as LoginFragment does. */
    static void logIn() throws Exception {
        Session.logIn();
    }

    /**
     * Like Wait.until, but the main looper's clock follows real time, so delayed steps (help after
     * 50 ms, the slider's 500 ms, the credential after 3 s) run as they would on a device.
     */
    static void until(BooleanSupplier condition) {
        // The 15 s limit is measured in real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Advancing the looper 20 ms and then sleeping 20 ms keeps its clock roughly level
            // with the wall clock. The sleep also gives background replies time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails the test once 15 s pass without the condition holding.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked, so callers need not declare InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs the main looper for the given real time, e.g. settle(1600) lets the 1.5 s arm lock
        // expire.
        until(() -> System.currentTimeMillis() >= end);
    }

    /** Logs in, opens MainActivity and waits until the Security page shows the panel's state. */
    static MainActivity openSecurityPage() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String retrieving = main.getString(R.string.system_retrieving);
        // Two areas show their own circles; one area (or an alarm) shows the status text.
        until(() -> state().calls.contains("v2/getPanelList") && (state().calls.contains("v2/getFaultInfo")
                || !retrieving.equals(text(main, R.id.statusTextView))));
        // Lets replies still arriving after the first render land before the test starts acting.
        settle(300);
        return main;
    }

    /** Stores the PIN the way PinCodeFragment does after the server accepted it. */
    static void storePin(String pin) {
        PinUtil.savePin(pin);
    }

    /** A view of the Security page itself (the other pages reuse ids such as help_fab). */
    static View onPage(FragmentActivity main, int id) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SecurityFragment) {
                // Returns from the first SecurityFragment found; getView() is null if its view
                // isn't created yet.
                return fragment.getView().findViewById(id);
            }
        }
        // Null while no SecurityFragment is attached.
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment dialog(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types digits on the PIN pad of a dialog fragment or screen. */
    static void typePin(View root, String pin) {
        int[] keys = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (char c : pin.toCharArray()) {
            // Only digit characters are allowed: '7' - '0' = 7 selects btn_num7, and any other
            // character indexes outside keys.
            root.findViewById(keys[c - '0']).performClick();
            // ButterKnife's click guard lets the next click through once the looper ran.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal, and x is always 10; only y and the action vary.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        // dispatchTouchEvent has returned, so the event can go back to the pool.
        event.recycle();
    }

    static int count(String call) {
        int n = 0;
        // The calls list is read under the CloudState lock so that no other holder of that lock
        // changes it mid-iteration.
        synchronized (state()) {
            for (String c : state().calls) {
                if (c.equals(call)) {
                    n++;
                }
            }
        }
        return n;
    }
}
