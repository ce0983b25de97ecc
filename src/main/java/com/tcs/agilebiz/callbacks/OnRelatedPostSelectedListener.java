/*
 * Callback carrying the id of a chosen related post.
 */
package com.tcs.agilebiz.callbacks;

public interface OnRelatedPostSelectedListener
{
    public void OnRelatedPostSelected(String postId);
}
