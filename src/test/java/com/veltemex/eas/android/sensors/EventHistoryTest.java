package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.rest.entity.Event;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
        event.type = 2;
        event.areaNo = areaNo;
        event.title = title;
        event.time = time;
        event.deviceName = "Front door";
        Sensors.panel().events.add(event);
        return event;
    }

    private static long daysIntoMonth(int monthsBack, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c.getTimeInMillis();
    }

    private static Fragment dialog(MainActivity main, String tag) {
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The events the history list shows (null for a day separator), as "id title". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter events = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < events.getCount(); i++) {
            Event item = (Event) events.getItem(i);
            rows.add(item == null ? "-" : item.getId() + " " + item.getTitle());
        }
        return rows;
    }

    /** A finger drag in small steps. */
    private static void pull(View view, float from, float to) {
        Sensors.touch(view, MotionEvent.ACTION_DOWN, from);
        float step = to > from ? 20 : -20;
        for (float y = from + step; to > from ? y <= to : y >= to; y += step) {
            Sensors.touch(view, MotionEvent.ACTION_MOVE, y);
        }
        Sensors.touch(view, MotionEvent.ACTION_UP, to);
    }

    private static Fragment openHistory(MainActivity main) {
        main.findViewById(R.id.btn_event_history).performClick();
        Fragment history = dialog(main, "EventHistoryFragment");
        Sensors.later(1000);
        return history;
    }

    @Test
    public void historyShowsTheMonthsWithDaySeparatorsAndPullsToThePreviousMonth() throws Exception {
        // This month: the seed's event 3 (of the last hours; the list then shows whole); last
        // month: two days.
        Sensors.panel().events.removeIf(e -> e.id != 3);
        event(5, 1, "Door closed", daysIntoMonth(1, 12));
        event(6, 2, "Full armed", daysIntoMonth(1, 14));
        MainActivity main = Sensors.openSensorsPage();
        Fragment history = openHistory(main);
        View root = history.getView();
        PullToRefreshListView pull = root.findViewById(R.id.history_list_view);
        ListView list = pull.getRefreshableView();
        Wait.until(() -> Sensors.state().calls.stream().filter("v2/getEventHistory"::equals).count() == 3);

        String month = new SimpleDateFormat("MMM", Locale.getDefault()).format(Calendar.getInstance().getTime()).toUpperCase();
        assertEquals(month, ((TextView) root.findViewById(R.id.btn_month_1)).getText().toString());
        List<String> expected = List.of("-", "3 Motion captured");
        Wait.until(() -> rows(list).equals(expected));
        // A row reads "Area: Title" over the time and the device.
        View row = list.getChildAt(2);
        assertEquals("House: Motion captured", ((TextView) row.findViewById(R.id.nickname_tv)).getText().toString());

        // Pull up: last month, newest first, with a separator per day.
        Sensors.later(100);
        pull(pull, 300, -200);
        Sensors.untilLater(() -> rows(list).equals(List.of("-", "6 Full armed", "-", "5 Door closed")));

        // A server error shows the server's message: the server no longer keeps that month.
        Sensors.panel().historyFrom = daysIntoMonth(1, 1);
        root.findViewById(R.id.btn_month_3).performClick();
        Sensors.later(300);
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("event history before "));
    }

    @Test
    public void anEventWithPicturesOpensItsDetailWhichDownloadsAndSharesThem() throws Exception {
        MainActivity main = Sensors.openSensorsPage();
        Fragment history = openHistory(main);
        ListView list = ((PullToRefreshListView) history.getView().findViewById(R.id.history_list_view)).getRefreshableView();
        Wait.until(() -> rows(list).contains("3 Motion captured"));
        // List positions count the pull header row first.
        int position = rows(list).indexOf("3 Motion captured") + 1;
        list.performItemClick(list.getChildAt(position), position, 0);
        Fragment detail = dialog(main, "EventDetailFragment");
        View root = detail.getView();
        assertEquals("Motion captured", ((TextView) root.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("Hall camera", ((TextView) root.findViewById(R.id.textView_camera)).getText().toString());

        File dir = new File(main.getFilesDir(), "media_event/3");
        Sensors.untilLater(() -> dir.list() != null && dir.list().length == 2);
        Wait.until(() -> ((ImageView) root.findViewById(R.id.image_view)).getDrawable() != null);

        root.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void aNotificationOpensTheEventDetailFromTheServer() throws Exception {
        Sensors.logIn();
        EasCfg.getUserCfg().writeInt("active_panel", 1001).apply();
        Intent intent = new Intent().putExtra("collapse_key", "eas").putExtra("handler", "EventHistory")
                .putExtra("panelId", "1001").putExtra("eventId", "3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        dialog(main, "EventHistoryFragment");
        Sensors.later(1000);
        Fragment detail = dialog(main, "EventDetailFragment");
        Wait.until(() -> Sensors.state().calls.contains("v2/getEventDetail"));
        View root = detail.getView();
        Wait.until(() -> "Motion captured".equals(((TextView) root.findViewById(R.id.textView_title)).getText().toString()));
        assertEquals("Hall camera", ((TextView) root.findViewById(R.id.textView_camera)).getText().toString());
        File dir = new File(main.getFilesDir(), "media_event/3");
        Sensors.untilLater(() -> dir.list() != null && dir.list().length == 2);
    }
}
