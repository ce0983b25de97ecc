/*
 * Callback with no arguments, signalled when a reading-list post is chosen.
 */
package com.tcs.agilebiz.callbacks;

public interface OnReadingListPostSelectedListener
{
    public void onReadingListPostSelected();

}
