/*
 * Polls a condition while draining the main looper, so tests can wait for work that runs on other
 * threads and posts its result back to the main thread.
 */
package com.belritro.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while background work (HTTP, image fetches) delivers to it. */
public final class Wait {
    private Wait() {
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // idle() runs everything queued so far, and only then is the condition read. The
            // condition is checked before the deadline, so one that becomes true at the last pass
            // still passes.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            try {
                // The short sleep gives background threads time to post before the next drain.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
