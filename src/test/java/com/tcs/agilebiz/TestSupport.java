package com.tcs.agilebiz;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.volley.RequestQueue;
import com.tcs.agilebiz.database.DbEngine;
import com.tcs.agilebiz.network.VolleyHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

    private static RequestQueue sQueue;

    private TestSupport() {
    }

    /**
     * Starts the replacement server once for the whole test run, stops the request queue and drops
     * the database engine that an earlier test left in static fields (each test has a new app and
     * database file), and gives
     * the device what a real one has: an ANDROID_ID, and the phone-state permission that the
     * manifest asks for (granted at install below SDK 23, the app's target).
     */
    public static void startServer() {
        ReplacementServer.start();
        // An earlier test's queue would still deliver answers to its screens on this main looper.
        if (sQueue != null) {
            sQueue.cancelAll(request -> true);
            sQueue.stop();
        }
        sQueue = VolleyHelper.getRequestQueue();
        ReflectionHelpers.setStaticField(DbEngine.class, "sDBEngine", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4a1c2b3d5e6f7081");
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

    /** The next start of the given service among those the app asked for; fails when there is none. */
    public static Intent startedService(Class<?> service) {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(service.getName())) {
                return started;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** Asks the replacement server's content API directly, as set-up or read-back only. */
    public static JsonObject api(String endpoint, String... keysAndValues) {
        StringBuilder url = new StringBuilder("http://api.agilebiz.example/blogs/agile-business/api/custom_posts/")
                .append(endpoint).append('?');
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                url.append(keysAndValues[i]).append('=')
                        .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
            }
            try (Reader reader = new InputStreamReader(new URL(url.toString()).openStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
