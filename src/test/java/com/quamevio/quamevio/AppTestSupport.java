package com.quamevio.quamevio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamevio.stubserver.ApiServer;

import java.util.function.BooleanSupplier;

/**
 * Helpers the tests share: the replacement web API, and waiting for work that finishes on other
 * threads and is delivered on the main looper.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void startServer() {
        try {
            ApiServer.start();
        } catch (Exception e) {
            throw new IllegalStateException("the replacement web API did not start", e);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
