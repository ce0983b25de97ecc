/*
 * Callback passing the name of a chosen tag.
 */
package com.tcs.agilebiz.callbacks;

public interface OnTagSelectedListener
{
    public void onTagSelected(String tagName);
}
