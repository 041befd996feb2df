package com.veltemex.eas.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.device.DeviceBarView;
import com.veltemex.eas.android.ui.CoverView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.AppTestRunner;
import standin.CloudStandIn;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class ControlTabTest {

    private MainActivity main;

    @Before
    public void openControlTab() throws Exception {
        Session.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.btn_control);
        // The list is read on start, on resume and on showing the tab: the bars are final after the third.
        Wait.until(() -> deviceList().getChildCount() == 5 && calls("v2/getControlDevices").size() >= 3);
        Wait.settle(300);
    }

    @Test
    public void listsTheDevicesByAreaAndFiltersThemByClass() {
        // names() reads every child whatever its visibility, so this is the full list in row
        // order.
        assertEquals(List.of("Lounge light", "Kettle plug", "Heat pump", "Gate opener", "Side door lock"), names());
        assertEquals("OFF", status(bar(5)));
        assertTrue(bar(5).isDimmer());
        assertEquals("Disabled | OFF", status(bar(8)));
        assertEquals("LOCKED", status(bar(9)));

        // A single filter button shows only bars of its class; the visibleNames checks read the
        // bars' visibility after each click.
        click(R.id.btn_lights);
        assertEquals(List.of("Lounge light"), visibleNames());
        // Filters add up: with lights already on, adding locks shows both classes.
        click(R.id.btn_locks);
        assertEquals(List.of("Lounge light", "Side door lock"), visibleNames());
        // Pressing lights and locks again turns them off before climate is chosen; pressing
        // climate off as well makes every bar visible again.
        click(R.id.btn_lights);
        click(R.id.btn_locks);
        click(R.id.btn_climate);
        assertEquals(List.of("Heat pump"), visibleNames());
        click(R.id.btn_climate);
        assertEquals(names(), visibleNames());

        // A user of area 2 only sees that area's devices; the chosen filter stays.
        click(R.id.btn_plugs);
        CloudStandIn.get().state.panel(1001).user(1).areaNos.remove(Integer.valueOf(1));
        click(R.id.btn_security);
        click(R.id.btn_control);
        Wait.until(() -> deviceList().getChildCount() == 2);
        assertEquals(List.of("Gate opener", "Side door lock"), names());
        // The plugs filter picked before the refetch still applies, so of the two remaining bars
        // only the gate opener stays visible.
        assertEquals(List.of("Gate opener"), visibleNames());
    }

    @Test
    public void aTapSwitchesTheDeviceOnceAtATimeAndAFailureRestoresTheBar() {
        DeviceBarView plug = bar(6);
        tap(plug);
        tap(plug);  // ignored: the first switch is pending
        assertTrue(plug.isStatusChanging());
        // The bar shows the requested state at once, before the server has answered.
        assertEquals("ON", status(plug));
        Wait.until(() -> !plug.isStatusChanging());
        // calls() matches the exact name, so a single entry proves the second tap sent no request.
        assertEquals(Collections.singletonList("v2/switchDevicePSS"), calls("v2/switchDevicePSS"));
        assertEquals(1, device(6).outputState);
        assertEquals("ON", device(6).status);
        // The server's long-poll command refreshes the list.
        Wait.until(() -> bar(6) != plug);
        assertEquals("ON", status(bar(6)));

        DeviceBarView lock = bar(9);
        tap(lock);
        assertEquals("UNLOCKED", status(lock));
        Wait.until(() -> bar(9) != lock);
        assertEquals("UNLOCKED", device(9).status);
        assertEquals("UNLOCKED", status(bar(9)));

        // The panel is offline: the bar shows the new state until the refusal, then the old one.
        CloudStandIn.get().state.panel(1001).online = 0;
        DeviceBarView plugNow = bar(6);
        tap(plugNow);
        assertEquals("OFF", status(plugNow));
        Wait.until(() -> !plugNow.isStatusChanging());
        assertEquals("ON", status(plugNow));
        assertEquals(1, plugNow.getData().getStatus());
        assertEquals(1, device(6).outputState);
    }

    @Test
    public void theDimmerSliderSendsLevels() {
        DeviceBarView light = bar(5);
        ViewGroup cover = deviceList();
        // Climbs from the device list to the enclosing CoverView, which is the view that receives
        // the slider's touch events.
        while (!(cover instanceof CoverView)) {
            cover = (ViewGroup) cover.getParent();
        }
        SeekBar seekBar = pressSlider(cover, light);
        // The popup seek bar is expected to open at the device's current level, 60.
        assertEquals(60, seekBar.getProgress());

        // Moves are sent to the cover, not the seek bar; xAt gives positions in the seek bar's own
        // coordinates because it reads the cover's events as its own. 45% of the track is checked
        // only as lying between 40 and 50.
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xAt(seekBar, 0.3f), 5));
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xAt(seekBar, 0.45f), 5));
        int level = seekBar.getProgress();
        assertTrue(level > 40 && level < 50);
        assertTrue(light.isStatusChanging());
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xAt(seekBar, 0.45f), 5));
        assertNull(cover.findViewById(R.id.seekBar));
        Wait.until(() -> !light.isStatusChanging());
        assertEquals(level, device(5).dimLevel);
        assertEquals(1, device(5).outputState);
        assertEquals("ON", device(5).status);
        // A dimmer at a nonzero level shows the percentage instead of ON.
        assertEquals(level + "%", status(light));

        seekBar = pressSlider(cover, light);
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, xAt(seekBar, 0f) - 50, 5));
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_UP, xAt(seekBar, 0f) - 50, 5));
        Wait.until(() -> !light.isStatusChanging());
        assertEquals(0, device(5).dimLevel);
        assertEquals(0, device(5).outputState);
        assertEquals("OFF", status(light));
    }

    @Test
    public void aMomentaryDeviceCountsItsSecondsDown() {
        DeviceBarView gate = bar(7);
        tap(gate);
        Wait.until(() -> !gate.isStatusChanging());
        assertEquals(1, device(7).outputState);

        // The server's long-poll command stores the countdown and refreshes the list.
        Wait.until(() -> bar(7) != gate);
        // The label is read a moment after the countdown starts, so 29 as well as 30 is accepted.
        assertTrue(status(bar(7)).matches("(29|30) sec"));
        int first = seconds(bar(7));
        // About 1.1 s of wall time plus 200 ms of main-looper time must make the shown seconds
        // fall.
        Wait.settle(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(seconds(bar(7)) < first);
        assertEquals(View.VISIBLE, bar(7).findViewById(R.id.count_down_icon).getVisibility());

        // Once its time is up the panel has switched it off again.
        device(7).onSince -= 31_000;
        click(R.id.btn_security);
        click(R.id.btn_control);
        Wait.until(() -> bar(7).getData().getStatus() == 0);
        assertEquals("OFF", status(bar(7)));
    }

    // ---- helpers ----

    /** A click through ButterKnife's listener, which takes the next click once the looper ran. */
    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling the main looper after each click runs posted UI work and lets the listener accept
        // the next click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LinearLayout deviceList() {
        return main.findViewById(R.id.device_list);
    }

    /**
     * Linear search over the current children; an AssertionError names the ID when no bar matches.
     */
    private DeviceBarView bar(int deviceId) {
        for (int i = 0; i < deviceList().getChildCount(); i++) {
            DeviceBarView bar = (DeviceBarView) deviceList().getChildAt(i);
            if (bar.getData().getDeviceId() == deviceId) {
                return bar;
            }
        }
        throw new AssertionError("no bar for device " + deviceId);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < deviceList().getChildCount(); i++) {
            names.add(((DeviceBarView) deviceList().getChildAt(i)).getData().getName());
        }
        return names;
    }

    /**
     * Only VISIBLE bars count; bars hidden by a class filter are skipped.
     */
    private List<String> visibleNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < deviceList().getChildCount(); i++) {
            DeviceBarView bar = (DeviceBarView) deviceList().getChildAt(i);
            if (bar.getVisibility() == View.VISIBLE) {
                names.add(bar.getData().getName());
            }
        }
        return names;
    }

    private static String status(DeviceBarView bar) {
        return ((TextView) bar.findViewById(R.id.textView_status)).getText().toString();
    }

    /** The seconds a countdown shows ("28 sec"). */
    private static int seconds(DeviceBarView bar) {
        // Strips the " sec" suffix, so "28 sec" parses as 28; any other status text throws
        // NumberFormatException.
        return Integer.parseInt(status(bar).replace(" sec", ""));
    }

    private static CloudState.Device device(int deviceId) {
        for (CloudState.Device device : CloudStandIn.get().state.panel(1001).devices) {
            if (device.deviceId == deviceId) {
                return device;
            }
        }
        throw new AssertionError("no device " + deviceId);
    }

    private static List<String> calls(String name) {
        List<String> calls = new ArrayList<>();
        // Holding the state's monitor while iterating keeps the copy consistent with writers that
        // lock the same object.
        synchronized (CloudStandIn.get().state) {
            for (String call : CloudStandIn.get().state.calls) {
                if (call.equals(name)) {
                    calls.add(call);
                }
            }
        }
        return calls;
    }

    private static MotionEvent event(int action) {
        return event(action, 10, 10);
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, and metaState is 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger down on the dimmer's slider, as the control page (the cover) receives it. */
    private static SeekBar pressSlider(ViewGroup cover, DeviceBarView bar) {
        View slider = bar.findViewById(R.id.imageView_dim_slider);
        int[] sliderAt = new int[2];
        int[] coverAt = new int[2];
        slider.getLocationInWindow(sliderAt);
        cover.getLocationInWindow(coverAt);
        // Window coordinates are turned into the cover's local coordinates and offset by 2 px, so
        // the touch lands just inside the slider's top-left corner.
        cover.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, sliderAt[0] - coverAt[0] + 2, sliderAt[1] - coverAt[1] + 2));
        shadowOf(Looper.getMainLooper()).idle();  // lays the popup out
        return cover.findViewById(R.id.seekBar);
    }

    /** The x (the seek bar reads the cover's events as its own) of a fraction of the track. */
    private static float xAt(SeekBar seekBar, float fraction) {
        // Padding is excluded: a width of 500 with 20 px on each side gives a 460 px track, so
        // fraction 0.5 maps to 20 + 230 = 250.
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        return seekBar.getPaddingLeft() + fraction * track;
    }

    /** A finger down and up on the bar, as DeviceBarView's touch listener reads a tap. */
    private static void tap(View view) {
        // Down and up come at the same point (10, 10) and almost the same time.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP));
    }
}
