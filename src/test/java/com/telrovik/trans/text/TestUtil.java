package com.telrovik.trans.text;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** Shared by the tests: the stand-in server, and waiting for work that ends on the main looper. */
public final class TestUtil {

    private TestUtil() {
    }

    /** Starts the stand-in server on a free port and points the app's server setting at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = StandInServer.start(0);
        System.setProperty("telrovik.server", server.baseUrl());
        return server;
    }

    /** Runs the main looper (its clock moving on) until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMillis + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
