package com.tcs.agilebiz.logging;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * <p>
 * An utility class for logging and displaying toast messages
 * </p>
 */
public class Logger {

    /*****************************************************
     * Overloaded method for debugging with custom messages
     * and default tag
     * @param message
     *****************************************************/
    public static void debug(String message) {
        // Fixed tag "Agile Biz", so a logcat filter on that tag catches every message sent through
        // this overload.
        Log.d("Agile Biz", message);
    }

    /*****************************************************
     * Overloaded method for debugging with a given tag
     * @param message
     *****************************************************/
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Toast needs a Looper, so call these from the main thread or another thread that has one.
     */
    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
