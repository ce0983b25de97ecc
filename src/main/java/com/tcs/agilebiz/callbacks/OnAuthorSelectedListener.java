/*
 * Callback fired with an author's id and display name when one is chosen.
 */
package com.tcs.agilebiz.callbacks;

public interface OnAuthorSelectedListener
{
    public void onAuthorSelected(String authorId, String authorName);
}
