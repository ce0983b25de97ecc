/*
 * Small static helpers: first and last day of the current month in yyyy-MM-dd form for post
 * requests, a running-service check, dp-to-pixel conversion, null-or-empty tests for collections,
 * and reformatting a date string from one pattern to another. None keeps state. The month methods
 * read the device clock and default time zone on each call.
 */
package com.tcs.agilebiz.extras;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.tcs.agilebiz.services.AgileBizHttpRequestService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Utils {
    public static String getFromDateForPostsReq() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. Months below 10 get a leading zero, so the
        // fourth month gives year + "-04-01" and the eleventh gives year + "-11-01".
        int month = c.get(Calendar.MONTH) + 1;
        if (month < 10) {
            return year + "-0" + month + "-01";
        }
        return year + "-" + month + "-01";
    }

    public static String getToDateForPostsReq() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        // getActualMaximum gives the real last day of the current month: 28 or 29 in February, 30
        // or 31 otherwise. Since that is always two digits, it needs no padding.
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (month < 10) {
            return year + "-0" + month + "-" + days;
        }
        return year + "-" + month + "-" + days;
    }

    public static boolean isAgileBizServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compares the fully qualified class name with each running-service entry and returns
            // on the first match.
            if (AgileBizHttpRequestService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static float dipToPixels(Context mContext, float dipValue) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // For example, 16 dp on a screen with density 2.0 gives 32.0 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    public static boolean isListEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    public static boolean isSetEmpty(Set set) {
        return (set == null || set.isEmpty());
    }

    /**
     * Parses with inputFormat and reformats with outputFormat, both under the default locale. With
     * SERVER_DATE_FORMAT and DISPLAY_DATE_FORMAT, a year-month-day string becomes month
     * abbreviation, two-digit day and year. Unparsable text is returned unchanged, but a null
     * inputDate is not caught.
     */
    public static String formatDateFromString(String inputFormat, String outputFormat, String inputDate) {

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date date = null;
        String output = null;
        try {
            date = df_input.parse(inputDate);
            output = df_output.format(date);

        } catch (ParseException e) {
            output = inputDate;
        }
        return output;
    }
}
