package com.tcs.agilebiz.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * <p>
 * An utility class to check for Network connection availability.
 * </p>
 */
public class CheckNetworkUtil {
    /*********************************************************************************
     * To check whether network is available
     *
     * @param context Context
     * @return True - if network is available, False - if network is not available
     **********************************************************************************/
    public static boolean isNetAvailable(Context context) {
        ConnectivityManager conMan = null;
        boolean isAvailable = false;
        try {
            conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isNetwork = false;
            NetworkInfo activeNetwork = conMan.getActiveNetworkInfo();
            // A network that is still connecting counts as available here.
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                isNetwork = true;
            }
            // Short-circuits, so wifi and mobile are read only when no active network was found;
            // if either is null the exception is caught below and the result is false.
            if (isNetwork || wifi.isConnected() || mobile.isConnected()) {
                isAvailable = true;
            }

        } catch (Exception e) {
            isAvailable = false;
        }
        return isAvailable;
    }
}
