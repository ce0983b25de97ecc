package com.tcs.agilebiz.extras.stickyheaderlistview;

/**
 * Marks a section of the sticky-header list whose items stand in a single column under their
 * header. {@link LayoutManager} does the layout; this class only names the section kind.
 */
public class LinearSLM {

    /**
     * Value for {@link GridSLM.LayoutParams#setSlm(int)} that picks the one-column layout.
     */
    public static final int ID = 1;

    private LinearSLM() {
    }
}
