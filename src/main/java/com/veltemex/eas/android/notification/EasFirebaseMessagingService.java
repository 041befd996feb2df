/*
 * Receives Firebase Cloud Messaging pushes and registration tokens for the app. onMessageReceived
 * logs each message and stops at once for one flagged silent. Otherwise it merges the sender
 * fields, the notification part and the data payload into one Bundle keyed by NotificationKey
 * names, and passes it to showNotification if Util reports notifications enabled. showNotification
 * posts a system notification whose tap intent carries that Bundle to MainActivity, and takes its
 * id from a shared static counter. A new token goes to sendNotificationTokenToServer, which POSTs
 * it with the terminal id to the REST backend.
 */
package com.veltemex.eas.android.notification;

import static com.veltemex.eas.android.notification.NotificationKey.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.activity.MainActivity;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;
import com.veltemex.eas.android.util.Util;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EasFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = EasFirebaseMessagingService.class.getSimpleName();
    /**
     * Shared by every instance of the service and advanced by showNotification before each post.
     * The ids run 1, 2 … 100, then 0, then 1 again, so a new notification replaces the one posted
     * 101 calls earlier.
     */
    private static int sNotificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        EasLogger.i(TAG, "onMessageReceived: " + messageToString(remoteMessage));
        // A payload whose "silent" entry is exactly "true" ends handling here: no bundle is built
        // and nothing is shown.
        if (shouldIgnore(remoteMessage)) {
            EasLogger.i(TAG, "skip the iOS(silence) notification");
            return;
        }

        // Collect the message fields, the notification part and the data payload into one bundle.
        Bundle bundle = new Bundle();
        // Set on every bundle built here; showNotification copies the whole bundle into the
        // MainActivity intent, so the flag travels with it.
        bundle.putBoolean(KEY_IS_SENT_BY_EAS, true);
        // The sent time is stored as a decimal string of milliseconds, e.g. "123456", so every
        // entry except the flag above is a String.
        bundle.putString(KEY_SENT_TIME, "" + remoteMessage.getSentTime());
        bundle.putString(KEY_FROM, remoteMessage.getFrom());
        bundle.putString(KEY_COLLAPSE_KEY, remoteMessage.getCollapseKey());
        bundle.putString(KEY_MESSAGE_ID, remoteMessage.getMessageId());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message has no notification part; its title and body can then come only from
        // the data payload.
        if (notification != null) {
            bundle.putString(KEY_BODY, notification.getBody());
            bundle.putString(KEY_TITLE, notification.getTitle());
            bundle.putString(KEY_ICON, notification.getIcon());
            bundle.putString(KEY_CLICK_ACTION, notification.getClickAction());
            bundle.putString(KEY_SOUND, notification.getSound());
            bundle.putString(KEY_CHANNEL_ID, notification.getChannelId());
        }
        Map<String, String> payload = remoteMessage.getData();
        if (payload != null) {
            // Payload entries are written after the notification fields, so a data key such as
            // "title" or "body" overwrites the value taken from the notification part.
            for (String key : payload.keySet()) {
                bundle.putString(key, payload.get(key));
            }
        }
        // With notifications disabled, the bundle is built and then discarded.
        if (Util.isNotificationEnabled()) {
            showNotification(bundle);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    private void sendNotification(Bundle bundle) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an intent without extras, so every call yields an equal
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(bundle.getString(KEY_TITLE))
                        .setContentText(bundle.getString(KEY_BODY))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Fixed id 0, so each call replaces the notification shown by the previous call.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void showNotification(Bundle bundle) {

        // Both title and body must be non-empty; a message lacking either is only logged and never
        // shown.
        if (TextUtils.isEmpty(bundle.getString(KEY_TITLE))
            || TextUtils.isEmpty(bundle.getString(KEY_BODY))) {
            EasLogger.i(TAG, "skip notification with null body or title");
            return;
        }
        // A missing handler becomes "", which is not "None", so the default is to open
        // MainActivity.
        String hfunc = bundle.get(KEY_HANDLER) != null ? (String)bundle.get(KEY_HANDLER) : "";
        Intent intent = null;
        // The comparison ignores case, so "none" or "NONE" also give the empty intent.
        if (!hfunc.equalsIgnoreCase("None")) {
            intent = new Intent(this, MainActivity.class);
            // Every bundle entry, data payload keys included, becomes an extra that MainActivity
            // receives when the notification is tapped.
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // handler "None": tapping the notification opens nothing
            intent = new Intent();
        }
        // Masking with 0xfffffff keeps the low 28 bits of the clock, so the code is never
        // negative. Varying it per notification stops PendingIntent matching, which ignores
        // extras, from giving one notification another's intent.
        int requestCode = (int)(System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String defaultChannelId = getString(R.string.default_notification_channel_id);
        // A message that names no channel, or an empty one, is posted on the channel named by the
        // default_notification_channel_id string resource.
        String channelId = (String)bundle.get(KEY_CHANNEL_ID) != null ? (String)bundle.get(KEY_CHANNEL_ID) : "";
        if (channelId.isEmpty()) {
            channelId = defaultChannelId;
        }
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(bundle.getString(KEY_TITLE))
                        .setContentText(bundle.getString(KEY_BODY))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The post-increment compares the old value. At 100 the counter resets and 0 is used;
        // otherwise the incremented value is used.
        if (sNotificationId++ == 100) {
            sNotificationId = 0;
        }
        notificationManager.notify(sNotificationId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Builds a multi-line text of the message for the log line in onMessageReceived; a null
     * message gives a fixed text instead.
     */
    private String messageToString(RemoteMessage message) {
        if (message == null) {
            return "message is null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n" + "RemoteMessage:{\n");
        sb.append("    from: ").append(message.getFrom()).append("\n");
        sb.append("    collapse_key: ").append(message.getCollapseKey()).append("\n");
        sb.append("    google.sent_time: ").append(message.getSentTime()).append("\n");
        sb.append("    google.message_id: ").append(message.getMessageId());
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            sb.append("\n    notification: {\n");
            sb.append("        body: ").append(notification.getBody()).append("\n");
            sb.append("        title: ").append(notification.getTitle()).append("\n");
            sb.append("        click_action: ").append(notification.getClickAction()).append("\n");
            sb.append("        icon: ").append(notification.getIcon()).append("\n");
            sb.append("        sound: ").append(notification.getSound()).append("\n");
            sb.append("        channel_id: ").append(notification.getChannelId()).append("\n");
            sb.append("    }");
        }
        Map<String, String> data = message.getData();
        sb.append("\n    data: {");
        // Data entries are printed one per line, in the map's iteration order.
        for (String key : data.keySet()) {
            sb.append("\n        ").append(key).append(": ").append(data.get(key));
        }
        sb.append("\n    }\n}");
        return sb.toString();
    }

    /**
     * Only the exact string "true" counts, so "True" or "1" do not. A missing key stops the check
     * before any value lookup.
     */
    private boolean shouldIgnore(RemoteMessage message) {
        // In order to avoid IOS(silence) notification, we should ignore the notification which
        // has with key and value "silent", "true" in the data payload of the message.
        return message.getData().containsKey("silent")
                && !TextUtils.isEmpty(message.getData().get("silent"))
                && message.getData().get("silent").equals("true");
    }

    @Override
    public void onNewToken(String FIRE_BASE_TOKEN) {
        // The token value itself is not written to the log; the message holds only fixed text.
        EasLogger.i(TAG, "FireBase notification onNewToken: FIRE_BASE_TOKEN");
        sendNotificationTokenToServer(FIRE_BASE_TOKEN);
    }

    /**
     * Static, so it can be called without a service instance. It builds the body {"terminalId": …,
     * "notificationToken": …} and POSTs it to the setNotificationToken endpoint.
     */
    public static void sendNotificationTokenToServer(final String token) {
        // Request body with the terminal id and the notification token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("terminalId", Util.getTerminalId());
            jsonObject.put("notificationToken", token);
        } catch (JSONException e) {
        }

        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().setNotificationToken(), jsonObject,
                new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object obj, Throwable err) {
                        // A null response, or one whose isSuccess is false, is logged as a
                        // failure. The err argument is not inspected and nothing is retried.
                        CommonResponse res = (CommonResponse) obj;
                        if (res != null && res.isSuccess()) {
                            EasLogger.i(TAG, "setNotificationToken success");
                        } else {
                            EasLogger.e(TAG, "setNotificationToken fails");
                        }
                    }
                }
        );
    }
}
