/*
 * Callback passing the chosen start and end dates as strings.
 */
package com.tcs.agilebiz.callbacks;

public interface OnDateRangeSelectedListener
{
    public void onDateRangeSelected(String fromDate, String toDate);
}
