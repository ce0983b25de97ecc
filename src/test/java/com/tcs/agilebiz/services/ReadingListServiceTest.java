/*
 * Signs in through SignInActivity, runs the ReadingListService Intent that sign-in queued, and
 * compares the readingList preference with the post ids the server returns for user 1. The second
 * test uses a user id the server does not know and checks that a seeded list survives.
 */
package com.tcs.agilebiz.services;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.SignInActivity;
import com.tcs.agilebiz.activities.SignInActivityTest;
import com.tcs.agilebiz.extras.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * J23 reading-list sync: the service a sign-in starts stores the user's reading list from the
 * replacement server in the readingList preference, and stops on any answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingListServiceTest {
    private Application mApp;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The post ids of the seeded user's reading list, as the server holds it now. */
    private static Set<String> readingListAtServer() {
        Set<String> ids = new HashSet<>();
        // Asks the server directly and keeps the ids as strings, because the preference is a
        // string set.
        for (JsonElement post : TestSupport.api("getReadingListForUser", "userId", "1").getAsJsonArray("posts")) {
            ids.add(post.getAsJsonObject().get("postId").getAsString());
        }
        return ids;
    }

    /**
     * Delivers one start command with startId 1, then waits for stopSelf, so callers read the
     * preference only after the service is done.
     */
    private ReadingListService run(Intent intent) {
        ReadingListService service = Robolectric.buildService(ReadingListService.class, intent).create()
                .startCommand(0, 1).get();
        TestSupport.waitUntil("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void signInStartsTheSyncThatStoresTheReadingList() throws Exception {
        SignInActivityTest.signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(),
                "reader@agilebiz.example", "Reader1");
        run(TestSupport.startedService(ReadingListService.class));

        Set<String> expected = readingListAtServer();
        // Guards against a pass in which both sets are empty.
        assertFalse(expected.isEmpty());
        assertEquals(expected, SharedPrefUtils.getCachedReadingList("readingList"));
    }

    @Test
    public void aRefusedRequestStopsTheServiceAndKeepsTheStoredList() {
        // No user with id 999 exists on the server, so its reading-list request gets a "failure"
        // answer.
        SharedPrefUtils.putToPreference("USER_ID", "999");
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the service sees the set when it
        // starts.
        mApp.getSharedPreferences(SharedPrefUtils.SHARED_PREF_NAME, 0).edit()
                .putStringSet("readingList", Collections.singleton("1001")).commit();

        // A plain Intent with no extras, unlike the Intent that sign-in queues in the first test.
        run(new Intent(mApp, ReadingListService.class));

        assertEquals(Collections.singleton("1001"), SharedPrefUtils.getCachedReadingList("readingList"));
    }
}
