/*
 * Stand-in for play-services-gcm's GcmListenerService (the library is not served). Not the real
 * library: it takes no messages from any cloud service. Each Intent the service is started with
 * is one downstream message: its "from" extra is the sender, and the other extras are the data.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * A started Service that hands each message it is started with to
 * {@link #onMessageReceived(String, Bundle)}, on the thread that starts it.
 */
public abstract class GcmListenerService extends Service {

    /** Called once for each message: from is the sender, data holds the message's key/value pairs. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
        String from = data.getString("from");
        data.remove("from");
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
