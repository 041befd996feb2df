/*
 * Opens the sensors page's history, finds the row of event 3 and opens its detail dialog, then
 * checks the title and camera name, the download of both pictures into that event's media folder,
 * the picture shown, and the intent the share button starts.
 */
package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.util.List;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EventDetailTest {

    @Test
    public void anEventWithPicturesOpensItsDetailWhichFetchesThem() throws Exception {
        MainActivity main = Sensors.openSensorsPage();
        Fragment history = Sensors.openHistory(main);
        ListView list = ((PullToRefreshListView) history.getView().findViewById(R.id.history_list_view)).getRefreshableView();
        // The row text joins the event id and title, here event 3 "Motion captured".
        Wait.until(() -> Sensors.rows(list).contains("3 Motion captured"));
        // List positions count the pull header row first.
        int position = Sensors.rows(list).indexOf("3 Motion captured") + 1;
        // Row id 0 is passed; the click opens the detail, found afterwards by its fragment tag
        // EventDetailFragment.
        list.performItemClick(list.getChildAt(position), position, 0);
        Fragment detail = Sensors.dialog(main, "EventDetailFragment");
        View root = detail.getView();
        assertEquals("Motion captured", ((TextView) root.findViewById(R.id.textView_title)).getText().toString());
        assertEquals("Hall camera", ((TextView) root.findViewById(R.id.textView_camera)).getText().toString());

        // On a fresh install the media wipe runs right after the downloads start: both still land.
        Wait.until(() -> Sensors.state().calls.containsAll(List.of("media/event3-1.png", "media/event3-2.png")));
        // Pictures are stored under files/media_event/<event id>; File.list returns null until the
        // folder exists, hence the null check before counting the two files.
        File dir = new File(main.getFilesDir(), "media_event/3");
        Sensors.untilLater(() -> dir.list() != null && dir.list().length == 2);
        Wait.until(() -> ((ImageView) root.findViewById(R.id.image_view)).getDrawable() != null);

        root.findViewById(R.id.btn_share).performClick();
        // The started intent carries the share intent in EXTRA_INTENT, and both pictures go in its
        // EXTRA_STREAM list.
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        Uri shared = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The first picture is shared as a content Uri, and the app's own resolver must read at
        // least one byte through it, so the shared file is not empty.
        assertEquals("content", shared.getScheme());
        assertTrue(main.getContentResolver().openInputStream(shared).read() >= 0);
    }
}
