/*
 * Holds the shared GCM names and values: preference keys for tokens, the device ID and message-id
 * tracking, the bundle keys and type values of NORMAL and CANCEL messages, and the upstream time
 * to live.
 */
package com.tcs.agilebiz.gcm;

public class GCMConstants {
    public static final String ACTION = "action";
    public static final String ACTION_REGISTER = "register";

    public static final String KEY_DEVICE_ID = "gcm_device_id";
    public static final String REGISTRATION_TOKEN = "gcm_registration_token";
    public static final String REGISTRATION_TOKEN_AT_SERVER = "gcm_registration_token_at_server";

    /**
     * Used both as a bundle key in outgoing cancel messages and, spelled out literally, by
     * MyGcmListenerService when reading them back.
     */
    public static final String KEY_MSG_ID = "gcm_key_msg_id";
    public static final String KEY_MSG_ID_INCREMENT = "gcm_key_msg_id_increment";
    public static final String KEY_NOTIFICATION_MSG_ID_LAST_SERVED = "notification_msg_id_last_served";
    public static final String KEY_NOTIFICATION_MSG_ID_LAST_CANCELED = "notification_msg_id_last_canceled";
    public static final String KEY_NOTIFICATION_NOTIFICATION_KEY = "notification_notification_key";
    /**
     * A single fixed notification ID, so each new notification replaces the previous one and both
     * cancel paths pass this same ID.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final String TYPE = "type";
    public static final String TYPE_NORMAL = "NORMAL";
    public static final String TYPE_CANCEL = "CANCEL";

    public static String SENDER_ID = "sender_id";
    public static long GCM_DEFAULT_TTL = 60 * 60 * 24;// 1 day, in seconds as GoogleCloudMessaging.send takes it
    public static String SERVER_PREFIX = "GCM@";

}
