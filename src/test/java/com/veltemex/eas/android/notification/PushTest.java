/*
 * Feeds Firebase messages, built from raw wire bundles, to
 * EasFirebaseMessagingService.onMessageReceived and checks the result through Robolectric's shadow
 * NotificationManager. One test adds a second panel, posts a push that points at it, then replays
 * the notification's tap by launching MainActivity with the saved content intent. It checks that
 * the active panel, the user's selected panel on the server and the security pager all move.
 * Another test covers messages that must post nothing and a handler that posts a notification
 * whose tap names no screen. The last checks the terminal report made at start and the upload of a
 * new token.
 */
package com.veltemex.eas.android.notification;

import static com.veltemex.eas.android.background.Background.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Wait;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.background.Background;
import com.veltemex.eas.android.util.EasCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import standin.AppTestRunner;
import standin.CloudState;

@RunWith(AppTestRunner.class)
public class PushTest {

    /** A message as Firebase hands it over: its wire bundle with notification and data keys. */
    private static RemoteMessage message(String title, String body, String... data) {
        // The data varargs are read as key/value pairs, so ("handler", "EventHistory", "panelId",
        // "1002") adds two keys; an odd count makes data[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        Bundle bundle = new Bundle();
        bundle.putString("from", "1234567890");
        bundle.putString("google.message_id", "0:1");
        bundle.putString("collapse_key", "com.veltemex.eas.android");
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) EasApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationTapOpensTheEventHistoryOfItsPanel() throws Exception {
        // Panel 1002 has one area and gives user 1 role 5 on area 1, so the push can name a panel
        // other than the active one, 1001.
        CloudState.Panel beach = new CloudState.Panel();
        beach.panelId = 1002;
        beach.panelSN = "SN00001002";
        beach.panelName = "Beach";
        CloudState.Area area = new CloudState.Area();
        area.areaNo = 1;
        area.areaName = "Bach";
        beach.areas.add(area);
        CloudState.PanelUser master = new CloudState.PanelUser();
        master.userId = 1;
        master.userRoleOnPanel = 5;
        master.areaNos.add(1);
        beach.users.add(master);
        state().panels.add(beach);
        Background.openMain();
        // The push has not arrived yet, so 1001 must still be active; a later switch to 1002 can
        // then only come from the tap.
        assertEquals(1001, EasCfg.getUserCfg().readInt("active_panel", -1));

        EasFirebaseMessagingService service = Robolectric.buildService(EasFirebaseMessagingService.class).create().get();
        // Only the handler, panelId and eventId data keys differ from a plain alert; exactly one
        // notification must appear, on the default channel.
        service.onMessageReceived(message("Alarm", "Beach: door opened", "handler", "EventHistory", "panelId", "1002", "eventId", "7"));
        assertEquals(1, shadowOf(notifications()).size());
        Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Alarm", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(EasApplication.getInstance().getString(R.string.default_notification_channel_id), shown.getChannelId());

        // The shadow PendingIntent gives back the Intent a tap would fire, and building
        // MainActivity with it replays the tap without a real click.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // The switch happens asynchronously; the next assertion shows that the choice also reaches
        // the server, as user 1's selectedPanelId.
        Wait.until(() -> EasCfg.getUserCfg().readInt("active_panel", -1) == 1002);
        assertEquals(1002, state().user(1).selectedPanelId);
        // mPagerSecurity is private, so it is read by reflection; the test waits until the pager
        // reaches page index 1.
        Field pager = MainActivity.class.getDeclaredField("mPagerSecurity");
        pager.setAccessible(true);
        Wait.until(() -> ((ViewPager) getField(pager, main)).getCurrentItem() == 1);
    }

    /**
     * Converts the checked IllegalAccessException into an AssertionError so the caller can read
     * the field inside a lambda.
     */
    private static Object getField(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void silentMessagesAndBlockedNotificationsShowNothing() {
        EasFirebaseMessagingService service = Robolectric.buildService(EasFirebaseMessagingService.class).create().get();
        // A message flagged silent=true and a message with an empty title must both post nothing.
        service.onMessageReceived(message("Sync", "quiet", "silent", "true"));
        service.onMessageReceived(message("", "no title"));
        assertEquals(0, shadowOf(notifications()).size());

        // With notifications turned off nothing is posted; they are turned back on before the next
        // message, which must then show.
        shadowOf(notifications()).setNotificationsEnabled(false);
        service.onMessageReceived(message("Armed", "Home is armed"));
        assertEquals(0, shadowOf(notifications()).size());
        shadowOf(notifications()).setNotificationsEnabled(true);
        // With handler "None" a notification still appears, but its content intent carries no
        // explicit component.
        service.onMessageReceived(message("Armed", "Home is armed", "handler", "None"));
        assertEquals(1, shadowOf(notifications()).size());
        assertTrue(shadowOf(shadowOf(notifications()).getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent() == null);
    }

    @Test
    public void terminalIsReportedAtStartAndNewTokensReachTheServer() {
        // The terminal that the app reported at start is already on the server, with osType
        // "android".
        CloudState.Terminal terminal = Background.terminal();
        assertEquals("android", terminal.info.get("osType"));

        EasFirebaseMessagingService service = Robolectric.buildService(EasFirebaseMessagingService.class).create().get();
        // onNewToken sends the token asynchronously, so the test polls until the server's terminal
        // holds it.
        service.onNewToken("token-42");
        Wait.until(() -> "token-42".equals(terminal.notificationToken));
    }
}
