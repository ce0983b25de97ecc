/*
 * Handles incoming GCM messages of two types, chosen by the "type" value after trimming and
 * upper-casing. A NORMAL message newer than the last handled ID is recorded with its notification
 * key, and is shown only if that ID is also newer than the last canceled one and the user is
 * logged in. A CANCEL message for the same stored user moves the last canceled ID forward and
 * removes the notification when it covers the latest handled ID. The shown notification's delete
 * intent starts CancelNotificationBroadcastReceiver, which spreads the dismissal onward.
 */
package com.tcs.agilebiz.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.tcs.agilebiz.AgileBizApplication;
import com.tcs.agilebiz.R;
import com.tcs.agilebiz.activities.HomeActivity;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";

    /**
     * Called when message is received.
     *
     * @param from    SenderID of the sender.
     * @param bundle data bundle containing message data as key/value pairs.
     *                For Set of keys use bundle.keySet().
     */
    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        Logger.debug(TAG, "Received a message from GCM ");
        Logger.debug(TAG, "From: " + from);
        if (null == bundle) {
            Logger.debug(TAG, "Data Null");
        } else {
            String type = "";
            try {
                type = bundle.getString(GCMConstants.TYPE);
                Logger.debug(TAG, "type =" + type);
                // A missing type makes trim throw, which the catch below absorbs, dropping the
                // message.
                if (type.trim().toUpperCase().equals(GCMConstants.TYPE_NORMAL)) {
                    String text = bundle.getString("text");
                    String notification_key = bundle.getString("notificationKey");
                    String message_id = bundle.getString("id");



                    Logger.debug(TAG, "From: " + from);
                    Logger.debug(TAG, "Text: " + text);
                    Logger.debug(TAG, "notificationKey: " + notification_key);
                    Logger.debug(TAG, "message_id: " + message_id);

                    String message_id_last_handled = GCMUtils.getLastHandledNotificationMessageId(getApplicationContext());
                    String message_id_last_canceled = GCMUtils.getLastCanceledNotificationMessageId(getApplicationContext());
                    Logger.debug(TAG, "message_id_last_handled: " + message_id_last_handled);
                    Logger.debug(TAG, "message_id_last_canceled: " + message_id_last_canceled);

                    // Only a strictly newer id is handled, e.g. id "12" after last handled "10"; a
                    // redelivered or older id is ignored so it is not shown twice.
                    if (Integer.parseInt(message_id) > Integer.parseInt(message_id_last_handled)) {
                        Logger.debug(TAG, "Saving Details ");
                        GCMUtils.storeAsLastHandledNotificationMessageId(getApplicationContext(), message_id);
                        // The key is kept so a later dismissal or visibility cancel sends its
                        // CANCEL to the same group.
                        GCMUtils.storeNotificationKey(getApplicationContext(), notification_key);

                        // If a cancel for this id or a later one already arrived, the message
                        // stays recorded as handled but no notification appears.
                        if (Integer.parseInt(message_id) > Integer.parseInt(message_id_last_canceled)) {
                            Logger.debug(TAG, "Sending notification");
                            //Only if User is Logged in
                            if(((AgileBizApplication)getApplicationContext()).isLoggedIn()) {
                                sendNotification(text);
                            }
                        }
                    }
                } else if (type.trim().toUpperCase().equals(GCMConstants.TYPE_CANCEL)) {
                    String message_id_cancelled = bundle.getString("gcm_key_msg_id");
                    String user_id_cancelled = bundle.getString("USER_ID");
                    String user_id = SharedPrefUtils.getStringFromPreference("USER_ID", "");
                    String message_id_last_handled = GCMUtils.getLastHandledNotificationMessageId(getApplicationContext());
                    String message_id_last_canceled = GCMUtils.getLastCanceledNotificationMessageId(getApplicationContext());
                    Logger.debug(TAG, "message_id_cancelled " + message_id_cancelled);
                    Logger.debug(TAG, "user_id_cancelled " + user_id_cancelled);
                    Logger.debug(TAG, "user_id " + user_id);
                    Logger.debug(TAG, "message_id_last_handled " + message_id_last_handled);
                    Logger.debug(TAG, "message_id_last_canceled " + message_id_last_canceled);

                    // A cancel from a different user is ignored; a missing USER_ID throws and is
                    // absorbed by the catch.
                    if (user_id_cancelled.equals(user_id)) {
                        Logger.debug(TAG, "user_id same");
                        // The last canceled id only moves forward, so an older cancel arriving
                        // late cannot lower it.
                        if (Integer.parseInt(message_id_last_canceled) < Integer.parseInt(message_id_cancelled)) {
                            Logger.debug(TAG, "Saving " + message_id_cancelled + " as last canceled");
                            GCMUtils.storeAsLastCanceledNotificationMessageId(getApplicationContext(), message_id_cancelled);
                        }

                        // Uses >= so a cancel for the shown id removes it, e.g. cancel 12 with
                        // handled 12 removes it, while cancel 11 with handled 12 leaves the newer
                        // notification.
                        if (Integer.parseInt(message_id_cancelled) >= Integer.parseInt(message_id_last_handled)) {
                            Logger.debug(TAG, message_id_cancelled + "  canceled");
                            GCMUtils.cancelNotification(getApplicationContext(), GCMConstants.NOTIFICATION_ID);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Create and show a simple notification containing the received GCM message.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP reuses an existing HomeActivity in the task instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);


        // Create an Intent for the BroadcastReceiver
        Intent intentCancelNotification = new Intent(this, CancelNotificationBroadcastReceiver.class);

        // Used as the delete intent below, so dismissing the notification triggers the cancel
        // broadcast.
        PendingIntent pendingIntentCancelNotification = PendingIntent.getBroadcast(getApplicationContext(), 0,
                intentCancelNotification,  PendingIntent.FLAG_ONE_SHOT);



        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_general)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(pendingIntentCancelNotification);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posting under the fixed ID replaces any notification already shown by this service.
        notificationManager.notify(GCMConstants.NOTIFICATION_ID, notificationBuilder.build());
    }
}
