/*
 * Covers GCM handling. Sign-in starts RegistrationIntentService, whose token ends up at the
 * replacement server and in local storage. A NORMAL message delivered to MyGcmListenerService
 * shows a notification that opens HomeActivity. Dismissing that notification sends an upstream
 * CANCEL. A received CANCEL clears the notification only when its USER_ID matches the signed-in
 * user. setUp fetches the notification manager and its Robolectric shadow, from which the tests
 * read posted notifications. Each test signs in first, so the USER_ID checked by the cancel tests
 * is the one sign-in leaves in preferences.
 */
package com.tcs.agilebiz.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tcs.agilebiz.TestSupport;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.activities.SignInActivity;
import com.tcs.agilebiz.activities.SignInActivityTest;
import com.tcs.agilebiz.extras.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import stubs.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: the device token reported after a sign-in, a NORMAL message shown as a
 * notification, and the CANCEL messages sent when it is dismissed and received from other devices.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * The application context that messages are addressed to.
     */
    private Application mApp;
    private NotificationManager mManager;
    /**
     * The shadow records every notification posted or cancelled through the manager.
     */
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() {
        TestSupport.startServer();
        mApp = RuntimeEnvironment.getApplication();
        mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = shadowOf(mManager);
    }

    /** Signs the seeded user in through the sign-in screen and returns the service it starts. */
    private Intent signIn() {
        // Signs in with the seeded reader's credentials, then returns the intent of the
        // registration service that sign-in started.
        SignInActivityTest.signIn(Robolectric.buildActivity(SignInActivity.class).setup().get(),
                "reader@agilebiz.example", "Reader1");
        return TestSupport.startedService(RegistrationIntentService.class);
    }

    private void receive(String... keysAndValues) {
        // Pairs in keysAndValues become extras in order and must come in an even count, or reading
        // index i + 1 throws.
        Intent message = new Intent(mApp, MyGcmListenerService.class);
        message.putExtra("from", "notification-server");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Creates the listener service and hands it the message with flags 0 and start id 1, as a
        // start request would.
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
    }

    private void receiveNormal(String id, String text) {
        // The notificationKey is later checked as the target of the upstream CANCEL.
        receive(GCMConstants.TYPE, GCMConstants.TYPE_NORMAL, "id", id, "text", text, "notificationKey", "key-rita");
    }

    @Test
    public void signInReportsTheNewTokenToTheServer() throws Exception {
        Intent registration = signIn();
        // Runs the registration work synchronously on the test thread.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        // The test expects register to return the same token that the service registered.
        String token = GoogleCloudMessaging.getInstance(mApp).register(GCMConstants.SENDER_ID);
        TestSupport.waitUntil("token at server", () -> token.equals(GCMUtils.getRegistrationIdAtServer(mApp)));
        // The server keeps the device token under user id "1", the seeded reader.
        assertEquals(token, ReplacementServer.deviceToken("1"));
        // The token is also stored on the device.
        assertEquals(token, GCMUtils.getRegistrationId(mApp));
    }

    @Test
    public void newMessageShowsNotificationThatOpensHomeAndOldOneShowsNone() {
        signIn();
        receiveNormal("5", "New post on Cloud");

        Notification notification = mNotifications.getNotification(GCMConstants.NOTIFICATION_ID);
        assertNotNull(notification);
        assertEquals("New post on Cloud", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent's saved intent shows which screen a tap opens.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

        // Clearing all notifications means a count of 0 below shows the message with id 4 posted
        // nothing. It is below the 5 already shown.
        mManager.cancelAll();
        receiveNormal("4", "Older post");
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void dismissingSendsCancelUpstream() throws Exception {
        signIn();
        receiveNormal("7", "New post on Cloud");
        Notification notification = mNotifications.getNotification(GCMConstants.NOTIFICATION_ID);

        // Sending the delete intent acts as the user dismissing the notification.
        notification.deleteIntent.send();
        // sentUpstream lists the messages recorded by the GoogleCloudMessaging used in these
        // tests.
        TestSupport.waitUntil("cancel sent", () -> !GoogleCloudMessaging.sentUpstream().isEmpty());

        List<GoogleCloudMessaging.Upstream> sent = GoogleCloudMessaging.sentUpstream();
        assertEquals(1, sent.size());
        Bundle data = sent.get(0).data;
        // The CANCEL is addressed to the notificationKey that came with the NORMAL message.
        assertEquals("key-rita", sent.get(0).to);
        // the time to live is given in seconds: one day
        assertEquals(24 * 60 * 60, sent.get(0).timeToLive);
        assertEquals(GCMConstants.TYPE_CANCEL, data.getString(GCMConstants.TYPE));
        assertEquals("7", data.getString(GCMConstants.KEY_MSG_ID));
        // USER_ID "1" comes from the sign-in.
        assertEquals("1", data.getString("USER_ID"));
    }

    @Test
    public void cancelRemovesNotificationOnlyForThisUser() {
        signIn();
        receiveNormal("9", "New post on Cloud");

        // Sent from user "2", unlike the signed-in "1", so the notification must stay.
        receive(GCMConstants.TYPE, GCMConstants.TYPE_CANCEL, "gcm_key_msg_id", "9", "USER_ID", "2");
        assertNotNull(mNotifications.getNotification(GCMConstants.NOTIFICATION_ID));

        // Sent with the USER_ID stored at sign-in, so the notification is removed.
        receive(GCMConstants.TYPE, GCMConstants.TYPE_CANCEL, "gcm_key_msg_id", "9",
                "USER_ID", SharedPrefUtils.getStringFromPreference("USER_ID"));
        assertNull(mNotifications.getNotification(GCMConstants.NOTIFICATION_ID));
    }
}
