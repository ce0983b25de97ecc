package com.tcs.agilebiz.pojo;

/**
 * A tag shown in the tag cloud
 */
public class Tag
{
    private String name;

    /**
     * Weight from the service; it sets the text size in the cloud.
     */
    private Double weight;

    /**
     * Selection state of the tag; false until setClicked is called.
     */
    private boolean isClicked;

    /**
     * Offset of the tag's first character in the cloud text.
     */
    private int startLength;

    /**
     * Offset just after the tag's last character in the cloud text.
     */
    private int endLength;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public boolean isClicked() {
        return isClicked;
    }

    public void setClicked(boolean isClicked) {
        this.isClicked = isClicked;
    }

    public int getStartLength() {
        return startLength;
    }

    public void setStartLength(int startLength) {
        this.startLength = startLength;
    }

    public int getEndLength() {
        return endLength;
    }

    public void setEndLength(int endLength) {
        this.endLength = endLength;
    }
}
