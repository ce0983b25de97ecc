/*
 * Holds one list entry's text together with a flag for whether it has been clicked, through plain
 * getters and setters with no checks.
 */
package com.tcs.agilebiz.pojo;

/**
 * pojo for list items
 */
public class DummyList
{
    private boolean isClicked;
    private String listItem;

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked)
    {
        this.isClicked = isClicked;
    }

    public String getListItem() {
        return listItem;
    }

    public void setListItem(String listItem)
    {
        this.listItem = listItem;
    }
}
