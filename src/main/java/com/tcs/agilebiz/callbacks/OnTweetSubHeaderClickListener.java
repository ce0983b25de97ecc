/*
 * Callback with no arguments for a click on the tweet sub-header.
 */
package com.tcs.agilebiz.callbacks;

public interface OnTweetSubHeaderClickListener
{
    public void onTweetSubHeaderClick();
}
