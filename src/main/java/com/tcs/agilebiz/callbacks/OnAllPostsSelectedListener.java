package com.tcs.agilebiz.callbacks;

//Method for handling click events of All posts links
public interface OnAllPostsSelectedListener
{
    /**
     * Takes no arguments, so the receiver works out what to show by itself.
     */
    public void onAllPostsSelected();
}
