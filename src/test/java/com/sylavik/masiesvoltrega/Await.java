/*
 * Lets tests wait for asynchronous app work by repeatedly draining the main looper and polling a
 * condition. The loop stops when the condition holds or fails the test after a fixed deadline.
 */
package com.sylavik.masiesvoltrega;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (AsyncTasks, threads, the server) while running the main looper. */
final class Await {

    static void until(BooleanSupplier condition) {
        // Gives up 15000 ms after the first check.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs queued main-thread work, such as AsyncTask onPostExecute, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // Pauses 20 ms between checks so background threads can progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
