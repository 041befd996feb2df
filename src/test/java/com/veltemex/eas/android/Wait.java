package com.veltemex.eas.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: replies arrive from worker threads. */
public final class Wait {
    private Wait() {}

    public static void until(BooleanSupplier condition) {
        // Fixed limit of 15 seconds for every condition.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the callbacks that worker threads posted to the main looper before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Gives worker threads time to post; 20 ms keeps each poll short.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work on other threads and the main looper settle for a while. */
    public static void settle(long millis) {
        // Always runs for the full time; a zero or negative value returns at once.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
