package com.tcs.agilebiz.gcm;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;

import java.io.IOException;

/**
 * Started after a sign-in: gets this device's GCM token, stores it, and reports it to the server
 * for the signed-in user when it differs from the token the server holds. Tokens are kept
 * unprefixed; the "GCM@" prefix is added only where login and logout send them.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegistrationIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String token = GoogleCloudMessaging.getInstance(this).register(GCMConstants.SENDER_ID);
            Logger.debug(TAG, "GCM Registration Token: " + token);
            GCMUtils.storeRegistrationId(getApplicationContext(), token);

            String tokenAtServer = GCMUtils.getRegistrationIdAtServer(getApplicationContext());
            if (!token.equals(tokenAtServer)) {
                GCMUtils.sendRegistrationToServer(getApplicationContext(), token, tokenAtServer,
                        SharedPrefUtils.getStringFromPreference("USER_ID"));
            }
        } catch (IOException e) {
            Logger.debug(TAG, "Failed to complete token refresh: " + e.getMessage());
        }
    }
}
