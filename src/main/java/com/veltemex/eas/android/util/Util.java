package com.veltemex.eas.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.NotificationManagerCompat;

import com.veltemex.eas.android.BuildConfig;
import com.veltemex.eas.android.CommandService;
import com.veltemex.eas.android.EasApplication;
import com.veltemex.eas.android.R;
import com.veltemex.eas.android.diagnostic.EasLogger;
import com.veltemex.eas.android.panel.PanelManager;
import com.veltemex.eas.android.rest.RestApiCaller;
import com.veltemex.eas.android.rest.RestApiManager;
import com.veltemex.eas.android.rest.RestResult;
import com.veltemex.eas.android.rest.entity.CommonResponse;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared across the app.
 */
public final class Util {

    private static final String TAG = Util.class.getSimpleName();

    /** Cached media older than this is removed by wipeOldMedia. */
    private static final long MEDIA_MAX_AGE = 7L * 24 * 60 * 60 * 1000;
    /** wipeOldMedia runs at most once in this interval. */
    private static final long WIPE_INTERVAL = 24L * 60 * 60 * 1000;

    private Util() {
    }

    /**
     * Posted on the event bus with whether the server answered.
     */
    public static class ServerConnectionEvent {
        public boolean isConnected;

        public ServerConnectionEvent(boolean isConnected) {
            this.isConnected = isConnected;
        }
    }

    /**
     * t may be null; then only the message is logged.
     */
    public static void logException(String tag, Throwable t, String msg) {
        if (t == null) {
            EasLogger.e(tag, msg);
        } else {
            EasLogger.e(tag, msg, t);
        }
    }

    public static void runOnUiThread(Runnable r) {
        // Always posts, even from the main thread, so r runs after the current message rather than
        // inline.
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void runOnUiThread(Runnable r, int delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public static void sleep(int ms) {
        try {
            // Thread.sleep clears the interrupt flag when it throws, and it is not restored, so
            // callers cannot see the interrupt.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Draws the view into a new mutable ARGB_8888 bitmap of its size.
     */
    public static Bitmap getBitmapFromView(View v) {
        // At least 1x1, because createBitmap throws for a zero width or height, which a view has
        // before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    public static int dip2px(Context c, int dp) {
        float density = c.getResources().getDisplayMetrics().density;
        // +0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(Context c, int px) {
        float density = c.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    /**
     * Display size in pixels.
     */
    public static Point getScreenSize(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The environment chosen in SwitchEnvironmentActivity (common config "build_type_modify"),
     * else the build's own type. Never null. Called on every log write, so it must not log.
     */
    public static String getBuildType() {
        // Without the application context, the compiled build type is returned without touching
        // EasCfg.
        if (EasApplication.sContext == null) {
            return BuildConfig.BUILD_TYPE;
        }
        String buildType = EasCfg.getEasCfg().readString(EasCfg.BUILD_TYPE_MODIFY,
                EasCfg.DEFAULT_BUILD_TYPE_MODIFY);
        return TextUtils.isEmpty(buildType) ? BuildConfig.BUILD_TYPE : buildType;
    }

    /**
     * Made once per install and kept in the common config under "terminal_id".
     */
    public static synchronized String getTerminalId() {
        // Synchronized so that reading an empty id and writing a new one are not interleaved
        // between threads.
        EasCfg cfg = EasCfg.getEasCfg();
        String terminalId = cfg.readString(EasCfg.TERMINAL_ID, EasCfg.DEFAULT_TERMINAL_ID);
        if (TextUtils.isEmpty(terminalId)) {
            terminalId = UUID.randomUUID().toString();
            cfg.writeString(EasCfg.TERMINAL_ID, terminalId).apply();
        }
        return terminalId;
    }

    /**
     * Registers this terminal with the server; the answer is only logged.
     */
    public static void reportTerminalId(Context c) {
        JSONObject json = new JSONObject();
        try {
            json.put(RestApiManager.PARAM_TERMINAL_ID, getTerminalId());
            json.put(RestApiManager.PARAM_OS_TYPE, "android");
        } catch (JSONException e) {
            // ignore
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().reportTerminal(),
                json, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object responseObject, Throwable t) {
                        CommonResponse response = (CommonResponse) responseObject;
                        if (response != null && response.isSuccess()) {
                            EasLogger.i(TAG, "reportTerminal success");
                        } else if (response != null) {
                            EasLogger.w(TAG, "reportTerminal failure. response = " + response.toString());
                        } else {
                            logException(TAG, t, "reportTerminal failed due to network failure");
                        }
                    }
                });
    }

    /**
     * Asks the server whether it is reachable and posts a ServerConnectionEvent with the outcome.
     * Any parsed answer counts as reachable.
     */
    public static void pingServer() {
        JSONObject json = new JSONObject();
        try {
            json.put(RestApiManager.PARAM_TERMINAL_ID, getTerminalId());
        } catch (JSONException e) {
            // ignore
        }
        RestApiCaller.callApi(RestApiCaller.Method.POST, RestApiManager.getInstance().ping(),
                json, new RestResult(CommonResponse.class) {
                    @Override
                    public void postResult(Object responseObject, Throwable t) {
                        // Any answer object counts as connected, even one with success false. Only
                        // no answer counts as disconnected.
                        boolean connected = responseObject != null;
                        if (!connected) {
                            logException(TAG, t, "ping failed");
                        }
                        EventBus.getDefault().post(new ServerConnectionEvent(connected));
                    }
                });
    }

    /**
     * Ends the local session: clears the login flag and the tokens, stops polling and LAN
     * discovery and drops the push token. It does not navigate; callers do.
     */
    public static void logout() {
        EasLogger.i(TAG, "logout");
        // Cleared in the common config first, so the flag is off even when there is no user
        // config.
        EasCfg.getEasCfg().writeBoolean(EasCfg.LOGINED, false).apply();
        EasCfg userCfg = EasCfg.getUserCfg();
        // No user config means there are no stored tokens to remove.
        if (userCfg != null) {
            userCfg.remove(EasCfg.ACCESS_TOKEN)
                    .remove(EasCfg.REFRESH_TOKEN)
                    .apply();
        }
        CommandService.getInstance().stop();
        PanelManager.getInstance().stopPanelFinderService();
        PanelManager.getInstance().resetLanPanelInfo();
        EasApplication.getInstance().deleteFcmToken();
    }

    /**
     * Ends the grace period of a share or picker launch by clearing "share_timestamp", so that
     * leaving the app can log out again.
     */
    public static void checkShareTimeout() {
        EasCfg userCfg = EasCfg.getUserCfg();
        // Writes only when a timestamp is stored, so the usual case makes no write.
        if (userCfg != null
                && userCfg.readLong(EasCfg.SHARE_TIMESTAMP, EasCfg.DEFAULT_SHARE_TIMESTAMP)
                != EasCfg.DEFAULT_SHARE_TIMESTAMP) {
            userCfg.remove(EasCfg.SHARE_TIMESTAMP).apply();
        }
    }

    public static void cancelOngoingRestCall(RestApiCaller.Cancellable c) {
        if (c != null) {
            c.cancel();
        }
    }

    public static boolean canUseFingerPrint() {
        Context ctx = EasApplication.sContext;
        if (ctx == null) {
            return false;
        }
        if (ctx.checkSelfPermission(Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        FingerprintManager fm = ctx.getSystemService(FingerprintManager.class);
        // Needs both a sensor and at least one enrolled fingerprint.
        return fm != null && fm.isHardwareDetected() && fm.hasEnrolledFingerprints();
    }

    /**
     * True while the device is on Wi-Fi, where the panel can be reached on the LAN.
     */
    public static boolean isWifiEnabled() {
        return Network.isWifiConnected(EasApplication.sContext);
    }

    /**
     * Whether the system lets this app show notifications.
     */
    public static boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(EasApplication.sContext).areNotificationsEnabled();
    }

    /**
     * Countdown text: "m:ss" from one minute up (e.g. "99:00"), else the seconds alone.
     */
    public static String formatTime(long millis) {
        // Integer division drops partial seconds: 59,999 ms shows "59", and 5,940,000 ms shows
        // "99:00".
        long seconds = millis / 1000;
        if (seconds >= 60) {
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
        }
        return String.valueOf(seconds);
    }

    /**
     * Keeps digits and a leading '+', dropping separators; keypad letters become digits. Never
     * null.
     */
    public static String normalizePhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Character.digit also accepts non-ASCII digits and appends them as ASCII, so an
            // Arabic-Indic five becomes '5'.
            int digit = Character.digit(c, 10);
            if (digit != -1) {
                sb.append(digit);
            } else if (sb.length() == 0 && c == '+') {
                // '+' is kept only before any digit; a later '+' is dropped.
                sb.append(c);
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                // On the first letter, the whole input is converted and normalized again. The
                // converted text has no letters left, so this recurses only once.
                return normalizePhoneNumber(PhoneNumberUtils.convertKeypadLettersToDigits(number));
            }
        }
        return sb.toString();
    }

    /**
     * Accepts digits with an optional leading '+' and the usual separators (space, '-', '.',
     * brackets), holding 8 to 15 digits.
     */
    public static boolean isValidPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        int digits = 0;
        String trimmed = number.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            // Character.isDigit counts any Unicode digit, matching what normalizePhoneNumber
            // keeps.
            if (Character.isDigit(c)) {
                digits++;
            } else if (c == '+' && i == 0) {
                // leading plus
            } else if (c != ' ' && c != '-' && c != '.' && c != '(' && c != ')') {
                return false;
            }
        }
        // Example: "+64 21 555 1234" has 11 digits and passes, while "555-1234" has 7 and fails.
        return digits >= 8 && digits <= 15;
    }

    /**
     * Display form. A number without a leading '+' or '0' is taken as country code plus number.
     */
    public static String formatPhoneNumber(String number) {
        String normalized = normalizePhoneNumber(number);
        if (normalized.isEmpty()) {
            // With nothing usable, the input is shown unchanged rather than blank.
            return number == null ? "" : number;
        }
        // Example: "64215551234" becomes "+64215551234", while "0215551234" is left as it is.
        if (!normalized.startsWith("+") && !normalized.startsWith("0")) {
            normalized = "+" + normalized;
        }
        String formatted = PhoneNumberUtils.formatNumber(normalized, Locale.getDefault().getCountry());
        // formatNumber returns null when it cannot format, so the normalized form is shown
        // instead.
        return TextUtils.isEmpty(formatted) ? normalized : formatted;
    }

    /**
     * Replaces every digit but the last three with '*', e.g. "+64215551234" -> "+********234".
     */
    public static String maskPhoneNumber(String number) {
        String normalized = normalizePhoneNumber(number);
        StringBuilder sb = new StringBuilder();
        // Three or fewer characters give keepFrom <= 0, so nothing is masked. An empty input gives
        // "".
        int keepFrom = normalized.length() - 3;
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            sb.append(c == '+' || i >= keepFrom ? c : '*');
        }
        return sb.toString();
    }

    /**
     * PIN proof for the LAN panel: lower-case hex SHA-256 of the UTF-8 text mac + pin (null
     * counts as empty).
     */
    public static String hashPIN(String mac, String pin) {
        // mac and pin are joined with no separator, and the mac is used exactly as given, so its
        // case and separators change the hash.
        String text = (mac == null ? "" : mac) + (pin == null ? "" : pin);
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two hex characters per byte, so the 32 digest bytes give 64 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must offer SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Epoch ms of local midnight on the 1st of the month; month is 1-based.
     */
    public static long getStartOfMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds, which set() would leave at the current value.
        c.clear();
        // month - 1 because Calendar months start at 0. Calendar is lenient, so 0 rolls back to
        // December of the previous year and 13 forward to January of the next.
        c.set(year, month - 1, 1, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Epoch ms of local midnight on the 1st of the following month; December rolls over.
     */
    public static long getStartOfNextMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1, 0, 0, 0);
        // add, not set, so December (12) gives 1 January of year + 1.
        c.add(Calendar.MONTH, 1);
        return c.getTimeInMillis();
    }

    /**
     * "st", "nd", "rd" or "th" for a day of the month (11-13 give "th").
     */
    public static String getDaySuffix(Integer day) {
        // null is treated as 0 and gives "th".
        int d = day == null ? 0 : day;
        // Checked before the last digit, so 11, 12, 13 and 111 give "th" while 21 gives "st".
        if (d % 100 >= 11 && d % 100 <= 13) {
            return "th";
        }
        switch (d % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Removes cached event and camera media, and folders left empty, older than MEDIA_MAX_AGE, at
     * most once per WIPE_INTERVAL. The time of the last wipe is kept in the common config under
     * "wipe_old_media"; its default means it never ran.
     */
    public static void wipeOldMedia(Context c) {
        if (c == null) {
            return;
        }
        long now = System.currentTimeMillis();
        EasCfg cfg = EasCfg.getEasCfg();
        long lastWipe = cfg.readLong(EasCfg.WIPE_OLD_MEDIA, EasCfg.DEFAULT_WIPE_OLD_MEDIA);
        // A stored time in the future, after the clock is set back, makes now - lastWipe negative,
        // so the wipe runs instead of waiting.
        if (lastWipe != EasCfg.DEFAULT_WIPE_OLD_MEDIA && now - lastWipe >= 0 && now - lastWipe < WIPE_INTERVAL) {
            return;
        }
        String filesDir = c.getFilesDir().getAbsolutePath();
        // Every file is judged by lastModified against one cut-off: now minus seven days.
        wipeOlderThan(new File(filesDir + "/media_event"), now - MEDIA_MAX_AGE);
        wipeOlderThan(new File(filesDir + "/media_camera"), now - MEDIA_MAX_AGE);
        // Recorded even when nothing was deleted or a folder does not exist, so the next attempt
        // waits a full interval.
        cfg.writeLong(EasCfg.WIPE_OLD_MEDIA, now).apply();
    }

    private static void wipeOlderThan(File dir, long limit) {
        File[] files = dir.listFiles();
        // null when dir does not exist or is not a folder.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children go first, so a folder can be removed once its content is gone; the
                // folder must also be old itself.
                wipeOlderThan(f, limit);
                String[] left = f.list();
                if (left != null && left.length == 0 && f.lastModified() < limit) {
                    f.delete();
                }
            } else if (f.lastModified() < limit) {
                f.delete();
            }
        }
    }

    /**
     * Last path or URL segment without its extension, e.g. ".../grey/door.png" gives "door".
     * Null stays null.
     */
    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name such as ".nomedia" whole. A path without '/' is taken
        // whole as the segment.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Copies src over dst.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // FileOutputStream truncates dst, so a failed copy leaves dst partial.
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The nested finally blocks close both streams even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Decodes an image Uri, sampled down by a power of two so it is not much larger than
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromUri(Context c, Uri uri, int reqWidth, int reqHeight)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. That uses up the stream, so the Uri is opened again
        // for the real decode.
        options.inJustDecodeBounds = true;
        InputStream in = c.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }

        int sampleSize = 1;
        // Doubles while the next step still meets both limits. For example, 4000x3000 for 1000x750
        // gives 4, which yields 1000x750, since 8 would give 500x375.
        while (options.outHeight / (sampleSize * 2) >= reqHeight
                && options.outWidth / (sampleSize * 2) >= reqWidth) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;

        in = c.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode. That becomes an IOException,
            // like the failures to open.
            if (bitmap == null) {
                throw new IOException("cannot decode " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Icon for an event type: 0 disarm, 1 full arm, 2 sleep arm, 3 alarm (the arm mode values);
     * anything else gets the generic device icon.
     */
    public static int getEventIcon(int type) {
        switch (type) {
            case 0:
                return R.drawable.small_disarmed;
            case 1:
                return R.drawable.small_armed;
            case 2:
                return R.drawable.small_sleep_arm;
            case 3:
                return R.drawable.alarm;
            default:
                return R.drawable.device_grey;
        }
    }
}
