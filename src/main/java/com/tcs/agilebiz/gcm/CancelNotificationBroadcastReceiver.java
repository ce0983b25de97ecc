/*
 * Runs when the notification built by MyGcmListenerService is dismissed, and sends an upstream
 * cancel message for the last handled notification through GCMUtils.
 */
package com.tcs.agilebiz.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tcs.agilebiz.logging.Logger;

public class CancelNotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        Logger.debug("Notification", "Cancelled notification");
        // Send message delete
        GCMUtils.sendNotificationCancelGCMMessages(context);
    }
}
