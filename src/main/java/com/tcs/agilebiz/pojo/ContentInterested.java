/*
 * Holds one titled entry whose title has no setter, and a selected flag that is false until
 * setSelected changes it.
 */
package com.tcs.agilebiz.pojo;

/**
 * An item of the content interested list
 */
public class ContentInterested
{
    private String title;

    private boolean selected;

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
