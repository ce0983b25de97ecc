/*
 * Callback asking the implementer to refresh its reading list.
 */
package com.tcs.agilebiz.callbacks;

public interface RefreshReadingListListener
{
    public void refreshReadingList();
}
