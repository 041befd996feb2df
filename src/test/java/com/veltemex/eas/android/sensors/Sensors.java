package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.rest.entity.Event;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the sensors page tests. */
final class Sensors {
    private Sensors() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    static CloudState.Panel panel() {
        return state().panel(1001);
    }

    /**
     * Returns null for an unknown id, so callers then fail on their first field access.
     */
    static CloudState.Device device(int id) {
        for (CloudState.Device device : panel().devices) {
            if (device.deviceId == id) {
                return device;
            }
        }
        return null;
    }

    /** Logs in, opens MainActivity and taps the security button again for the sensors page. */
    static MainActivity openSensorsPage() throws Exception {
        Session.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the device list to be fetched before tapping, so the sensors page has data.
        Wait.until(() -> state().calls.contains("v2/getDevices"));
        main.findViewById(R.id.btn_security).performClick();
        later(1000);
        return main;
    }

    /** Lets the app's clock run on (delayed work, the one-second click guard). */
    static void later(long millis) {
        // idleFor advances the paused main looper's clock and runs what falls due. settle then
        // lets background threads progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Wait.settle(100);
    }

    /**
     * Like Wait.until, with the app's clock running on, for replies the app holds back a while and
     * for downloads, which queue behind the app's other AsyncTasks (icon catalogue, log upload).
     */
    static void untilLater(BooleanSupplier condition) {
        // The 40-second limit is wall-clock time. Each pass moves the looper clock 100 ms, so app
        // time runs far ahead of it.
        long end = System.currentTimeMillis() + 40000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The condition is checked before the timeout, so it can still pass on the last round.
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Wait.settle(20);
        }
    }

    static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10, and down time equals event time, as for a single finger at rest.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static Fragment dialog(MainActivity main, String tag) {
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The events the history list shows (null for a day separator), as "id title". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The cast needs a header on the list, as the pull-to-refresh list adds one. Otherwise it
        // throws ClassCastException.
        ListAdapter events = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < events.getCount(); i++) {
            Event item = (Event) events.getItem(i);
            rows.add(item == null ? "-" : item.getId() + " " + item.getTitle());
        }
        return rows;
    }

    static Fragment openHistory(MainActivity main) {
        main.findViewById(R.id.btn_event_history).performClick();
        Fragment history = dialog(main, "EventHistoryFragment");
        later(1000);
        return history;
    }
}
