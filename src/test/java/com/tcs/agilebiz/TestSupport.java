package com.tcs.agilebiz;

import android.os.Looper;

import com.tcs.agilebiz.database.DbEngine;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.ReplacementServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: the replacement server, and waiting for the app's background work
 * (Volley, AsyncTasks, services) while the main looper runs.
 */
public final class TestSupport {
    /** Robolectric qualifiers of a tablet, for @Config(qualifiers = TABLET). */
    public static final String TABLET = "sw800dp-w1280dp-h800dp-land";

    private TestSupport() {
    }

    /**
     * Starts the replacement server once for the whole test run, and drops the database engine
     * that an earlier test left in its static field (each test has a new app and database file).
     */
    public static void startServer() {
        ReplacementServer.start();
        ReflectionHelpers.setStaticField(DbEngine.class, "sDBEngine", null);
    }

    /**
     * Runs the main looper, moving its clock on in small steps, until the condition holds;
     * fails after 30 seconds.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("Interrupted waiting for: " + what);
            }
        }
    }
}
