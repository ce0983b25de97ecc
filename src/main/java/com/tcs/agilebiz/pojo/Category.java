package com.tcs.agilebiz.pojo;

/**
 * A category shown in the category list
 */
public class Category
{
    private String name;

    /**
     * Selection state of the category; false until setClicked is called.
     */
    private boolean isClicked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }
}
