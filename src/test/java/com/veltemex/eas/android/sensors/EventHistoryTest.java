package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class EventHistoryTest {

    /** Adds an event to the seed panel. */
    private static CloudState.Event event(int id, int areaNo, String title, long time) {
        CloudState.Event event = new CloudState.Event();
        event.id = id;
        // Every added event uses type 2 and the front door as its device. Only the id, area, title
        // and time vary.
        event.type = 2;
        event.areaNo = areaNo;
        event.title = title;
        event.time = time;
        event.deviceName = "Front door";
        Sensors.panel().events.add(event);
        return event;
    }

    /**
     * The day is set to 1 before stepping back so the month change cannot overflow; the wanted day
     * is set after that. On 31 March, (1, 12) gives 12 February, 10 o'clock, keeping the current
     * minutes and seconds.
     */
    private static long daysIntoMonth(int monthsBack, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c.getTimeInMillis();
    }

    /** A finger drag in small steps. */
    private static void pull(View view, float from, float to) {
        Sensors.touch(view, MotionEvent.ACTION_DOWN, from);
        // Moves in 20-pixel steps; UP always lands on to. From 300 to -200 that is 25 moves, from
        // 280 down to -200.
        float step = to > from ? 20 : -20;
        for (float y = from + step; to > from ? y <= to : y >= to; y += step) {
            Sensors.touch(view, MotionEvent.ACTION_MOVE, y);
        }
        Sensors.touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void historyShowsTheMonthsWithDaySeparatorsAndPullsToThePreviousMonth() throws Exception {
        // This month: the seed's event 3 (of the last hours; the list then shows whole); last
        // month: two days.
        Sensors.panel().events.removeIf(e -> e.id != 3);
        event(5, 1, "Door closed", daysIntoMonth(1, 12));
        event(6, 2, "Full armed", daysIntoMonth(1, 14));
        MainActivity main = Sensors.openSensorsPage();
        Fragment history = Sensors.openHistory(main);
        View root = history.getView();
        PullToRefreshListView pull = root.findViewById(R.id.history_list_view);
        ListView list = pull.getRefreshableView();
        // The count must be exactly 3. A fourth call before the check keeps the wait false until
        // it times out.
        Wait.until(() -> {
            // The stand-in adds to its call list under this lock.
            synchronized (Sensors.state()) {
                return Sensors.state().calls.stream().filter("v2/getEventHistory"::equals).count() == 3;
            }
        });

        // The month label is built with the default locale and in upper case to match the button
        // text.
        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(Calendar.getInstance().getTime()).toUpperCase();
        assertEquals(month, ((TextView) root.findViewById(R.id.btn_month_1)).getText().toString());
        List<String> expected = List.of("-", "3 Motion captured");
        Wait.until(() -> Sensors.rows(list).equals(expected));
        // A row reads "Area: Title" over the time and the device.
        View row = list.getChildAt(2);
        assertEquals("House: Motion captured", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());

        // Pull up: last month, newest first, with a separator per day.
        Sensors.later(100);
        pull(pull, 300, -200);
        Sensors.untilLater(() -> Sensors.rows(list).equals(List.of("-", "6 Full armed", "-", "5 Door closed")));

        // A server error shows the server's message: the server no longer keeps that month.
        Sensors.panel().historyFrom = daysIntoMonth(1, 1);
        root.findViewById(R.id.btn_month_3).performClick();
        Sensors.later(300);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("event history before "));
    }
}
