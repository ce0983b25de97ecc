/*
 * Stand-in for play-services-gcm's GoogleCloudMessaging (the library is not served). Not the real
 * library: register() makes a token of its own, kept in this stand-in's own preferences so it stays
 * the same for an app install, and send() keeps each upstream message in memory, where tests read
 * it through sentUpstream(); nothing leaves the device.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Gives the app its registration token and takes its upstream messages.
 */
public class GoogleCloudMessaging {
    private static final String PREFS = "gcm_stand_in";
    private static final String KEY_TOKEN = "token";
    private static GoogleCloudMessaging sInstance;

    private final Context mContext;
    private final List<Upstream> mSent = new ArrayList<Upstream>();

    /** One upstream message as it was sent. */
    public static class Upstream {
        public final String to;
        public final String msgId;
        public final long timeToLive;
        public final Bundle data;

        Upstream(String to, String msgId, long timeToLive, Bundle data) {
            this.to = to;
            this.msgId = msgId;
            this.timeToLive = timeToLive;
            this.data = data;
        }
    }

    private GoogleCloudMessaging(Context context) {
        mContext = context;
    }

    /** Returns the instance for this application. */
    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new GoogleCloudMessaging(app);
        }
        return sInstance;
    }

    /** Returns this install's token, making one the first time. */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    /** Keeps an upstream message addressed to the given key or sender. */
    public void send(String to, String msgId, long timeToLive, Bundle data) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            mSent.add(new Upstream(to, msgId, timeToLive, new Bundle(data)));
        }
    }

    /** Upstream messages sent by the current application, in order. */
    public static synchronized List<Upstream> sentUpstream() {
        return sInstance == null ? new ArrayList<Upstream>() : new ArrayList<Upstream>(sInstance.mSent);
    }
}
