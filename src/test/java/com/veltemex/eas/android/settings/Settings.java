package com.veltemex.eas.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.veltemex.eas.android.R;
import com.veltemex.eas.android.Session;
import com.veltemex.eas.android.Wait;


import java.time.Duration;

import standin.CloudStandIn;
import standin.CloudState;

/** Shared steps of the settings tests. */
final class Settings {
    static final String MASTER = "master@home.example";

    private Settings() {}

    static CloudState state() {
        return CloudStandIn.get().state;
    }

    /** Logs the seed master user in with v2/login and stores the session as LoginFragment does. */
    static void logIn() throws Exception {
        Session.logIn();
    }

    /** A click, then the main looper runs (ButterKnife's debouncing takes the next frame). */
    static void tap(View view) {
        assertTrue(view.performClick());
        // Runs what the click posted to the main thread before the caller looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void typePin(Activity activity, String pin) {
        int[] keys = {R.id.btn_num0, R.id.btn_num1, R.id.btn_num2, R.id.btn_num3, R.id.btn_num4,
                R.id.btn_num5, R.id.btn_num6, R.id.btn_num7, R.id.btn_num8, R.id.btn_num9};
        for (char c : pin.toCharArray()) {
            // Only digit characters are allowed: '7' - '0' = 7 picks R.id.btn_num7, and any other
            // character indexes outside the array and throws.
            tap(activity.findViewById(keys[c - '0']));
        }
    }

    /** Types the password on PasswordSettingVerifyOldActivity and taps Next (sent 500 ms later). */
    static void submitPassword(Activity verify, String password) {
        ((TextView) verify.findViewById(R.id.password_edit)).setText(password);
        tap(verify.findViewById(R.id.btn_next));
        // Moves the main looper's clock 500 ms on, so the delayed send actually runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for the screen an activity starts next. */
    static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued; the get below takes it off, so a later call sees the
        // following one.
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static int count(String endpoint) {
        // Reads calls while holding the state's lock, so writers that lock it cannot change the
        // list mid-stream.
        synchronized (state()) {
            return (int) state().calls.stream().filter(endpoint::equals).count();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void assertStarts(Class<?> screen, Intent intent) {
        // getComponent() is null for an implicit intent, so this throws instead of failing the
        // assert.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }
}
