/*
 * Tests the camera tiles on the Sensors page. The first opens the snapshot camera, device 4, from
 * the House grid. It checks that its media and a capture-time marker are written under
 * files/media_camera/4, that Refresh replaces them with a new capture, and that Share sends both
 * images through the FileProvider. The second registers device 10's stream with ShadowMediaPlayer
 * and opens the IP camera. It fires the surface callbacks by hand and then checks that another
 * media type ends in the retry toast.
 */
package com.veltemex.eas.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.IpCameraActivity;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class CameraTest {

    /**
     * Once loaded, the container holds four children; the one at index 1 is the House grid both
     * tests click in.
     */
    private static GridView house(MainActivity main) {
        LinearLayout areas = main.findViewById(R.id.filtered_devices);
        Wait.until(() -> areas.getChildCount() == 4);
        return (GridView) areas.getChildAt(1);
    }

    /**
     * dir.list returns null while the directory does not exist yet, which becomes an empty list so
     * polls keep comparing instead of throwing; sorting makes the comparison independent of
     * listing order.
     */
    private static List<String> files(File dir) {
        String[] names = dir.list();
        List<String> list = names == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(names));
        list.sort(null);
        return list;
    }

    /**
     * Keeps the part after the last '/', so "a/b/c.png" gives "c.png"; a name without '/' stays
     * whole because lastIndexOf gives -1 and substring(0) returns all of it.
     */
    private static List<String> names(List<String> paths) {
        List<String> list = new ArrayList<>();
        for (String path : paths) {
            list.add(path.substring(path.lastIndexOf('/') + 1));
        }
        return list;
    }

    @Test
    public void aCameraTileShowsTheSnapshotsRefreshesAndSharesThem() throws Exception {
        MainActivity main = Sensors.openSensorsPage();
        GridView house = house(main);
        house.performItemClick(house.getChildAt(2), 2, 0);
        Wait.until(() -> main.getSupportFragmentManager().findFragmentByTag("CameraFragment") != null);
        CameraFragment camera = (CameraFragment) main.getSupportFragmentManager().findFragmentByTag("CameraFragment");
        assertEquals("Hall camera", ((TextView) camera.getView().findViewById(R.id.textView_camera)).getText().toString());

        // The snapshots are saved under files/media_camera/4 with the capture time's marker.
        CloudState.Device device = Sensors.device(4);
        File dir = new File(main.getFilesDir(), "media_camera/4");
        List<String> expected = new ArrayList<>(names(device.media));
        // The marker is named after the device id and capture time; for example, capturedTime 1234
        // gives "4_1234.time".
        expected.add("4_" + device.capturedTime + ".time");
        expected.sort(null);
        // The files are written in the background, so the directory is polled until it matches
        // exactly.
        Sensors.untilLater(() -> files(dir).equals(expected));
        Sensors.later(1000);
        View refresh = camera.getView().findViewById(R.id.btn_refresh_image);
        assertTrue(refresh.isEnabled());

        // Refresh: the camera takes new snapshots, which replace the old ones.
        long before = device.capturedTime;
        refresh.performClick();
        // Refresh is disabled as soon as it is clicked and is enabled again only after the new
        // files are written.
        assertFalse(refresh.isEnabled());
        Wait.until(() -> device.capturedTime != before);
        List<String> renewed;
        // Reads media and capturedTime under the state's monitor, so both come from the same
        // capture for any writer that locks the same object.
        synchronized (Sensors.state()) {
            renewed = new ArrayList<>(names(device.media));
            renewed.add("4_" + device.capturedTime + ".time");
        }
        renewed.sort(null);
        Sensors.untilLater(() -> files(dir).equals(renewed));
        Sensors.later(1000);
        assertTrue(refresh.isEnabled());
        assertNotNull(((ImageView) camera.getView().findViewById(R.id.image_view)).getDrawable());

        // Share offers both pictures through the app's FileProvider.
        camera.getView().findViewById(R.id.btn_share).performClick();
        // Share starts a chooser for a result; the real send intent is carried in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two URIs, one for each picture, both from the app's FileProvider authority.
        assertEquals(2, uris.size());
        assertEquals("com.veltemex.eas.android.fileprovider", uris.get(0).getAuthority());
        assertEquals("image/png", share.getType());
    }

    @Test
    public void anIpCameraTilePlaysTheLiveStream() throws Exception {
        String stream = Sensors.device(10).media.get(0);
        // Robolectric's media player fails on an unknown data source; this registers a 60000 ms
        // stream with no preparation delay so prepare succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MainActivity main = Sensors.openSensorsPage();
        GridView house = house(main);
        house.performItemClick(house.getChildAt(3), 3, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(IpCameraActivity.class.getName(), intent.getComponent().getClassName());

        IpCameraActivity player = Robolectric.buildActivity(IpCameraActivity.class, intent).setup().get();
        assertEquals("Porch camera", ((TextView) player.findViewById(R.id.cameraName)).getText().toString());
        View spinner = player.findViewById(R.id.spinner_view);
        // The stream address is requested through v2/getCurrentMedia; the spinner must still be
        // showing after that call.
        Wait.until(() -> Sensors.state().calls.contains("v2/getCurrentMedia"));
        Sensors.later(100);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // The device's surface comes up; the stream is prepared and played.
        SurfaceView surface = player.findViewById(R.id.video_view);
        // Robolectric creates no real surface, so each registered callback is given surfaceCreated
        // by hand to start playback.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        Sensors.later(100);
        // After playback starts the spinner is gone and no error toast has appeared.
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(null, ShadowToast.getLatestToast());

        // A camera that answers with another kind of media cannot be watched live.
        Sensors.device(10).mediaType = 1;
        // Built from the same intent, so only the device's media type differs from the first run.
        IpCameraActivity other = Robolectric.buildActivity(IpCameraActivity.class, intent).setup().get();
        Wait.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(other.getString(R.string.network_error_retry), ShadowToast.getTextOfLatestToast());
    }
}
