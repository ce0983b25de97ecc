/*
 * Keeps the device's GCM state in shared preferences: registration tokens, the device ID, a
 * counter for upstream message IDs, and the IDs of the last notification handled and last
 * canceled. The notification IDs are stored as decimal strings defaulting to "0" and compared as
 * ints, so each recorded value only moves forward. sendNotificationCancelGCMMessages sends an
 * upstream CANCEL to the stored notification key. cancelCurrentNotificationForContentVisibility
 * removes the local notification and sends that cancel only if the latest handled ID is not yet
 * canceled. sendRegistrationToServer reports a token change and records the new token once the
 * server accepts it.
 */
package com.tcs.agilebiz.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tcs.agilebiz.callbacks.ResponseListener;
import com.tcs.agilebiz.extras.SharedPrefUtils;
import com.tcs.agilebiz.logging.Logger;
import com.tcs.agilebiz.network.RequestHelper;
import com.tcs.agilebiz.pojo.UpdateDeviceToken;

import java.io.IOException;
import java.util.HashMap;

public class GCMUtils {

    /**
     * Returns true only on SUCCESS; on a user-recoverable error it shows the resolution dialog,
     * which needs context to be an Activity, and returns false in both failure cases.
     */
    public static boolean checkPlayServices(Context context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context,
                        9000).show();
            } else {
                Logger.debug("GCMUtils", "This device is not supported.");
            }
            return false;
        }
        return true;
    }


    /**
     * Returns the installed versionCode; a missing package is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void storeRegistrationId(Context context, String regId) {
        SharedPrefUtils.putToPreference(GCMConstants.REGISTRATION_TOKEN, regId);
    }

    /**
     * With no token stored, the device ID comes back in place of a token.
     */
    public static String getRegistrationId(Context context) {
        return SharedPrefUtils.getStringFromPreference(GCMConstants.REGISTRATION_TOKEN, getDeviceID(context));
    }

    public static void storeAsLastHandledNotificationMessageId(Context context, String msgId) {
        SharedPrefUtils.putToPreference(GCMConstants.KEY_NOTIFICATION_MSG_ID_LAST_SERVED, msgId);
    }

    public static String getLastHandledNotificationMessageId(Context context) {
        // The "0" default parses to zero, so any positive incoming message id counts as newer than
        // nothing handled.
        return SharedPrefUtils.getStringFromPreference(GCMConstants.KEY_NOTIFICATION_MSG_ID_LAST_SERVED, "0");
    }

    public static void storeAsLastCanceledNotificationMessageId(Context context, String msgId) {
        SharedPrefUtils.putToPreference(GCMConstants.KEY_NOTIFICATION_MSG_ID_LAST_CANCELED, msgId);
    }

    public static String getLastCanceledNotificationMessageId(Context context) {
        return SharedPrefUtils.getStringFromPreference(GCMConstants.KEY_NOTIFICATION_MSG_ID_LAST_CANCELED, "0");
    }


    public static void storeNotificationKey(Context context, String notificationKey) {
        SharedPrefUtils.putToPreference(GCMConstants.KEY_NOTIFICATION_NOTIFICATION_KEY, notificationKey);
    }

    public static String getNotificationKey(Context context) {
        return SharedPrefUtils.getStringFromPreference(GCMConstants.KEY_NOTIFICATION_NOTIFICATION_KEY, "");
    }


    public static void storeRegistrationIdAtServer(Context context, String regId) {
        SharedPrefUtils.putToPreference(GCMConstants.REGISTRATION_TOKEN_AT_SERVER, regId);
    }

    /**
     * Defaults to the device ID like getRegistrationId, so before anything is stored both getters
     * return the same value.
     */
    public static String getRegistrationIdAtServer(Context context) {
        return SharedPrefUtils.getStringFromPreference(GCMConstants.REGISTRATION_TOKEN_AT_SERVER, getDeviceID(context));
    }


    /**
     * Removes the status-bar notification with this id; callers here always pass
     * GCMConstants.NOTIFICATION_ID.
     */
    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }


    /**
     * Sends a cancel message for the last handled notification to the notification key,
     * so that the notification is dismissed on the user's other devices
     *
     * @param context -Application context
     */
    public static void sendNotificationCancelGCMMessages(final Context context) {
        String notificationKey = getNotificationKey(context);
        String message_id = getLastHandledNotificationMessageId(context);
        String message_id_last_canceled = getLastCanceledNotificationMessageId(context);

        // Moves the last canceled id up to the last handled one before sending, e.g. handled "7"
        // and canceled "5" stores "7", so a later visibility check sees nothing pending.
        // Non-numeric stored ids throw NumberFormatException here, outside the IOException
        // handler.
        if (Integer.parseInt(message_id_last_canceled) < Integer.parseInt(message_id)) {
            Logger.debug("GCMUtils", "Saving " + message_id + " as last canceled");
            storeAsLastCanceledNotificationMessageId(context, message_id);
        }

        try {
            Bundle data = new Bundle();
            data.putString(GCMConstants.TYPE, GCMConstants.TYPE_CANCEL);
            // The receiving service reads this id and the USER_ID below, and ignores cancels whose
            // USER_ID differs from its own stored user.
            data.putString(GCMConstants.KEY_MSG_ID, message_id);

            data.putString("USER_ID", SharedPrefUtils.getStringFromPreference("USER_ID", ""));
            // Each upstream send takes a fresh id from the persisted counter.
            String id = Integer.toString(getNextMsgId(context));

            Logger.debug("Message_id", id);
            Logger.debug("Message_Data", data.toString());


            Logger.debug("notificationKey", notificationKey);
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            // Sent upstream to the stored notification key with a one-day time to live; an
            // IOException is only logged.
            gcm.send(notificationKey, id, GCMConstants.GCM_DEFAULT_TTL, data);


        } catch (IOException e) {
            Logger.debug("GCMUtils", "IOException while sending registration id :" + e.getMessage());
        }
    }


    /**
     * Always removes the local notification, then broadcasts a cancel only if handled > canceled,
     * e.g. handled 7 and canceled 5 sends, while handled 7 and canceled 7 does not.
     */
    public static void cancelCurrentNotificationForContentVisibility(Context context) {
        String message_id_last_handled = getLastHandledNotificationMessageId(context);
        String message_id_last_canceled = getLastCanceledNotificationMessageId(context);

        Logger.debug("cancelCurrentNotificationForContentVisibility", "messageIdLastHandled : " + message_id_last_handled);
        Logger.debug("cancelCurrentNotificationForContentVisibility", "messageIdLastCanceled : " + message_id_last_canceled);

        cancelNotification(context, GCMConstants.NOTIFICATION_ID);

        if (Integer.parseInt(message_id_last_handled) > Integer.parseInt(message_id_last_canceled)) {
            sendNotificationCancelGCMMessages(context);
        }
    }

    public static int getNextMsgId(Context context) {
        // Reads the counter with a "0" default, adds one and saves it before returning, so the
        // first call returns 1 and each later call the next integer.
        int value = Integer.parseInt(SharedPrefUtils.getStringFromPreference(GCMConstants.KEY_MSG_ID_INCREMENT, "0"));
        value++;
        SharedPrefUtils.putToPreference(GCMConstants.KEY_MSG_ID_INCREMENT, value + "");
        return value;
    }

    public static void sendRegistrationToServer(final Context context, final String newToken, final String oldToken, String userId) {
        Logger.debug("sendRegistrationToServer", "newToken:" + newToken);
        Logger.debug("sendRegistrationToServer", "oldToken:" + oldToken);
        Logger.debug("sendRegistrationToServer", "userId:" + userId);

        RequestHelper mRequestHelper = new RequestHelper(context);
        HashMap<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("userId", userId);
        reqParams.put("oldToken", oldToken);
        reqParams.put("newToken", newToken);


        // Of the callbacks, only onResponse acts; a failed request leaves the stored server token
        // as it was.
        mRequestHelper.updateDeviceToken(reqParams, new ResponseListener() {

            @Override
            public void onRequestStart() {
            }

            @Override
            public void onResponseFromDB(Object response) {
            }

            @SuppressWarnings("unused")
            @Override
            public void onResponse(Object response) {
                if (response instanceof UpdateDeviceToken) {
                    UpdateDeviceToken updateDeviceToken = (UpdateDeviceToken) response;
                    // A status of "success" or "ok" records newToken as the server's copy; any
                    // other status only logs.
                    if ((updateDeviceToken.getStatus().equals("success")) || (updateDeviceToken.getStatus().equals("ok"))) {
                        storeRegistrationIdAtServer(context, newToken);
                        Logger.debug("Registration id  updated");
                    } else {
                        Logger.debug("Registration id not updated");
                    }
                }

            }

            @Override
            public void onRequestFail(Object error) {
            }
        });
    }

    /**
     * Prepends GCMConstants.SERVER_PREFIX, e.g. "abc" becomes "GCM@abc".
     */
    public static String addServerPrefix(String token) {
        return GCMConstants.SERVER_PREFIX + token;

    }


    /**
     * Returns the cached ID when a non-empty one is stored; otherwise it asks TelephonyManager,
     * falls back to ANDROID_ID when that gives null, and caches the result for later calls.
     */
    public static String getDeviceID(Context context) {
        String deviceID = SharedPrefUtils.getStringFromPreference(GCMConstants.KEY_DEVICE_ID, "");
        if (deviceID.equals("")) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceID = tm.getDeviceId();
            if (deviceID == null) {
                Logger.debug("getDeviceID", "Device ID from TelephonyManager null");
                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            SharedPrefUtils.putToPreference(GCMConstants.KEY_DEVICE_ID, deviceID);

            Logger.debug("getDeviceID", "Device ID :" + deviceID);
        }
        return deviceID;
    }


}
