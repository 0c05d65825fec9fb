/*
 * Lets tests wait on the app's asynchronous work by advancing Robolectric's paused main looper 50
 * ms at a time. Between steps it sleeps 20 ms of real time, so replies from background threads can
 * arrive.
 */
package com.elretec.world;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper in real time, so that replies from the stand-in server (Volley) arrive. */
public final class Idle {
    private Idle() {
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean until(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once without idling.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs the main looper for the given time. */
    public static void run(long ms) {
        // A condition that never holds makes until spend the whole time idling.
        until(() -> false, ms);
    }
}
