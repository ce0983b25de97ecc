/*
 * Callback carrying a post's id and title when its comment icon is chosen.
 */
package com.tcs.agilebiz.callbacks;

public interface OnCommentIconSelectedListener
{
    public void onCommentIconSelected(String postId, String postTitle);
}
