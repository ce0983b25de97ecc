/*
 * Callback with no arguments for the choice of a recommended post.
 */
package com.tcs.agilebiz.callbacks;

public interface OnRecommendedPostSelectedListener
{
    public void onRecommendedPostSelected();
}
