/*
 * Names the String keys under which EasFirebaseMessagingService stores message fields in the
 * Bundle that becomes MainActivity's intent extras. Data payload keys are stored unchanged, so a
 * payload entry with one of these names replaces the value taken from the notification part.
 */
package com.veltemex.eas.android.notification;

public class NotificationKey {
    // Fixed payload for notification
    // google.sent_time
    public static final String KEY_SENT_TIME = "google.sent_time";
    // from
    public static final String KEY_FROM = "from";
    // google.message_id
    public static final String KEY_MESSAGE_ID = "google.message_id";
    // collapse_key
    public static final String KEY_COLLAPSE_KEY = "collapse_key";
    // is_sent_by_eas
    public static final String KEY_IS_SENT_BY_EAS = "is_sent_by_eas";

    // notification
    public static final String KEY_BODY = "body";
    public static final String KEY_TITLE = "title";
    public static final String KEY_ICON = "icon";
    public static final String KEY_CLICK_ACTION = "click_action";
    public static final String KEY_CHANNEL_ID = "channel_id";
    public static final String KEY_SOUND = "sound";

    // Extra
    public static final String KEY_HANDLER = "handler";

    // eventId
    public static final String KEY_EVENT_ID = "eventId";
    // panelId
    public static final String KEY_PANEL_ID = "panelId";
}
