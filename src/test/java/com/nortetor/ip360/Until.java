/*
 * Polls a condition for at most 10 seconds, draining the main looper before each check and
 * sleeping 20 ms between checks. On timeout it fails the test with the given label.
 */
package com.nortetor.ip360;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the paused main looper until the condition holds (HTTP answers arrive from other threads). */
public final class Until {
    private Until() {
    }

    public static void holds(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked only after the condition, so a result that arrives in the
            // same pass still counts even at the limit.
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
