/*
 * Launches MainActivity with the extras a push notification carries (collapse key, handler, panel
 * id and event id) and checks that the event history dialog opens and then the event detail,
 * filled from v2/getEventDetail. The detail shows event 3's title and camera name, and its two
 * pictures are saved under media_event/3 in the app's files before the image view gets a drawable.
 * The share button then offers both pictures together in a single multiple-item send.
 */
package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;

import standin.AppTestRunner;

@RunWith(AppTestRunner.class)
public class EventNotificationTest {

    @Test
    public void aNotificationOpensTheEventDetailFromTheServerWhichShowsAndSharesThePictures() throws Exception {
        Session.logIn();
        // The active panel is set to 1001, the same id the intent's panelId extra names.
        EasCfg.getUserCfg().writeInt("active_panel", 1001).apply();
        Intent intent = new Intent().putExtra("collapse_key", "eas").putExtra("handler", "EventHistory")
                .putExtra("panelId", "1001").putExtra("eventId", "3");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Sensors.dialog(main, "EventHistoryFragment");
        // The main looper's clock runs on for one second after the history dialog appears, so its
        // delayed work can run before the test waits for the detail dialog.
        Sensors.later(1000);
        Fragment detail = Sensors.dialog(main, "EventDetailFragment");
        Wait.until(() -> Sensors.state().calls.contains("v2/getEventDetail"));
        View root = detail.getView();
        Wait.until(() -> "Motion captured".equals(((TextView) root.findViewById(R.id.textView_title)).getText().toString()));
        assertEquals("Hall camera", ((TextView) root.findViewById(R.id.textView_camera)).getText().toString());
        File dir = new File(main.getFilesDir(), "media_event/3");
        // Downloads queue behind the app's other AsyncTasks, so untilLater keeps the clock moving
        // until the event's folder holds exactly two files.
        Sensors.untilLater(() -> dir.list() != null && dir.list().length == 2);
        Wait.until(() -> ((ImageView) root.findViewById(R.id.image_view)).getDrawable() != null);

        root.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser for a result; the send intent itself travels inside
        // the chooser as EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There is one URI per picture saved in media_event/3, so the count matches the two files
        // checked above.
        assertEquals(2, uris.size());
        assertEquals("image/png", share.getType());
    }
}
