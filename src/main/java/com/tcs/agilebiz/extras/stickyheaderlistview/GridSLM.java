package com.tcs.agilebiz.extras.stickyheaderlistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Marks a section of the sticky-header list whose items stand in columns under their header, and
 * holds the per-row layout parameters that {@link LayoutManager} reads for every section kind.
 */
public class GridSLM {

    /**
     * Value for {@link LayoutParams#setSlm(int)} that picks the column layout.
     */
    public static final int ID = 2;

    private GridSLM() {
    }

    /**
     * Layout parameters of one row of the list. A row is the header of its section when its adapter
     * position equals the section's first position.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        private static final int HEADER_INLINE = 0x01;
        private static final int HEADER_OVERLAY = 0x08;

        /**
         * Flags for how a header is shown; see {@link #isHeaderInline()} and {@link #isHeaderOverlay()}.
         */
        public int headerDisplay = HEADER_INLINE;
        public boolean headerStartMarginIsAuto;
        public boolean headerEndMarginIsAuto;

        private int mSlm = LinearSLM.ID;
        private int mFirstPosition = RecyclerView.NO_POSITION;
        private int mNumColumns;
        private int mColumnWidth;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * Returns the given params when they already are of this type, so values set on them stay;
         * otherwise new params with the same size and margins.
         */
        public static LayoutParams from(ViewGroup.LayoutParams params) {
            if (params instanceof LayoutParams) {
                return (LayoutParams) params;
            } else if (params instanceof ViewGroup.MarginLayoutParams) {
                return new LayoutParams((ViewGroup.MarginLayoutParams) params);
            } else if (params != null) {
                return new LayoutParams(params);
            }
            return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        public boolean isHeaderInline() {
            return (headerDisplay & HEADER_INLINE) != 0;
        }

        public boolean isHeaderOverlay() {
            return (headerDisplay & HEADER_OVERLAY) != 0;
        }

        /**
         * Sets the section kind, {@link LinearSLM#ID} or {@link GridSLM#ID}.
         */
        public void setSlm(int slm) {
            mSlm = slm;
        }

        public int getSlm() {
            return mSlm;
        }

        /**
         * Sets the adapter position of the section's header.
         */
        public void setFirstPosition(int firstPosition) {
            mFirstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return mFirstPosition;
        }

        /**
         * Sets the column count of a grid section; a count above zero wins over the column width.
         */
        public void setNumColumns(int numColumns) {
            mNumColumns = numColumns;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        /**
         * Sets the least column width of a grid section, used when no column count is set.
         */
        public void setColumnWidth(int columnWidth) {
            mColumnWidth = columnWidth;
        }

        public int getColumnWidth() {
            return mColumnWidth;
        }
    }
}
