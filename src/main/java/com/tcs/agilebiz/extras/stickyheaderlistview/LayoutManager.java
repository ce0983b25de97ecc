package com.tcs.agilebiz.extras.stickyheaderlistview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Vertical RecyclerView layout of sections: each section's header is a row of its own, placed
 * before the section's items, which stand in one column ({@link LinearSLM}) or in the section's
 * number of columns ({@link GridSLM}). Only the rows on screen are laid out; rows that scroll off
 * are recycled. The section of a row is read from its {@link GridSLM.LayoutParams}, which the
 * adapter sets while binding.
 */
public class LayoutManager extends RecyclerView.LayoutManager {

    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public LayoutManager(Context context) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new GridSLM.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new GridSLM.LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return GridSLM.LayoutParams.from(lp);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof GridSLM.LayoutParams;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void scrollToPosition(int position) {
        mPendingScrollPosition = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        int anchor = 0;
        int offset = 0;
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            anchor = mPendingScrollPosition;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        } else if (getChildCount() > 0) {
            View first = getChildAt(0);
            anchor = getPosition(first);
            offset = getDecoratedTop(first) - getPaddingTop();
        }
        anchor = Math.max(0, Math.min(anchor, itemCount - 1));
        detachAndScrapAttachedViews(recycler);

        View anchorView = recycler.getViewForPosition(anchor);
        anchor = rowStart(anchor, params(anchorView));
        putBack(anchorView, recycler);

        int bottom = getPaddingTop() + offset;
        int limit = getHeight() - getPaddingBottom();
        for (int position = anchor; position < itemCount && bottom < limit; ) {
            bottom = layoutRowBelow(recycler, position, bottom, itemCount);
            position = getPosition(getChildAt(getChildCount() - 1)) + 1;
        }
        // Pulls the rows down when the last one ends above the bottom edge.
        if (getChildCount() > 0 && getPosition(getChildAt(getChildCount() - 1)) == itemCount - 1 && bottom < limit) {
            scrollVerticallyBy(bottom - limit, recycler, state);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || dy == 0) {
            return 0;
        }
        int itemCount = state.getItemCount();
        int scrolled;
        if (dy > 0) {
            int limit = getHeight() - getPaddingBottom();
            int bottom = contentBottom();
            int next = getPosition(getChildAt(getChildCount() - 1)) + 1;
            while (bottom - dy < limit && next < itemCount) {
                bottom = layoutRowBelow(recycler, next, bottom, itemCount);
                next = getPosition(getChildAt(getChildCount() - 1)) + 1;
            }
            scrolled = Math.min(dy, Math.max(0, bottom - limit));
        } else {
            int limit = getPaddingTop();
            int top = contentTop();
            int first = getPosition(getChildAt(0));
            while (top - dy > limit && first > 0) {
                top = layoutRowAbove(recycler, first, top);
                first = getPosition(getChildAt(0));
            }
            scrolled = Math.max(dy, Math.min(0, top - limit));
        }
        offsetChildrenVertical(-scrolled);
        recycleOffScreen(recycler);
        // Views fetched only to find where a row ends are left in the scrap heap.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        return scrolled;
    }

    /**
     * Returns a view fetched but not laid out to the scrap heap, so that the next fetch of its
     * position takes it back without binding it again.
     */
    private void putBack(View view, RecyclerView.Recycler recycler) {
        addView(view);
        detachAndScrapView(view, recycler);
    }

    /**
     * Lays out the row that starts at position with its top at top, after the present children,
     * and returns the row's bottom.
     */
    private int layoutRowBelow(RecyclerView.Recycler recycler, int position, int top, int itemCount) {
        View view = recycler.getViewForPosition(position);
        GridSLM.LayoutParams lp = params(view);
        ArrayList<View> row = new ArrayList<>();
        row.add(view);
        if (!isHeader(position, lp)) {
            int columns = columns(lp);
            for (int next = position + 1; row.size() < columns && next < itemCount; next++) {
                View candidate = recycler.getViewForPosition(next);
                GridSLM.LayoutParams candidateLp = params(candidate);
                if (isHeader(next, candidateLp) || candidateLp.getFirstPosition() != lp.getFirstPosition()) {
                    putBack(candidate, recycler);
                    break;
                }
                row.add(candidate);
            }
        }
        for (View child : row) {
            addView(child);
        }
        return layoutRow(row, top, true, isHeader(position, lp) ? 1 : columns(lp));
    }

    /**
     * Lays out the row that ends just before position with its bottom at bottom, before the
     * present children, and returns the row's top.
     */
    private int layoutRowAbove(RecyclerView.Recycler recycler, int position, int bottom) {
        View last = recycler.getViewForPosition(position - 1);
        GridSLM.LayoutParams lp = params(last);
        int start = isHeader(position - 1, lp) ? position - 1 : rowStart(position - 1, lp);
        ArrayList<View> row = new ArrayList<>();
        for (int p = start; p < position - 1; p++) {
            row.add(recycler.getViewForPosition(p));
        }
        row.add(last);
        for (int i = 0; i < row.size(); i++) {
            addView(row.get(i), i);
        }
        return layoutRow(row, bottom, false, isHeader(position - 1, lp) ? 1 : columns(lp));
    }

    /**
     * Measures the row's views in equal columns and places them from edge (the row's top when
     * downwards, else its bottom). Returns the opposite edge of the row.
     */
    private int layoutRow(ArrayList<View> row, int edge, boolean downwards, int columns) {
        int left = getPaddingLeft();
        int columnWidth = (getWidth() - left - getPaddingRight()) / columns;
        int height = 0;
        for (View child : row) {
            measureChildWithMargins(child, columnWidth * (columns - 1), 0);
            height = Math.max(height, heightWithMargins(child));
        }
        int top = downwards ? edge : edge - height;
        for (int i = 0; i < row.size(); i++) {
            View child = row.get(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childLeft = left + i * columnWidth;
            layoutDecoratedWithMargins(child, childLeft, top,
                    childLeft + getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin, top + height);
        }
        return downwards ? top + height : top;
    }

    /**
     * Removes and recycles the children wholly above or below the visible area.
     */
    private void recycleOffScreen(RecyclerView.Recycler recycler) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedBottom(child) <= top || getDecoratedTop(child) >= bottom) {
                removeAndRecycleViewAt(i, recycler);
            }
        }
    }

    private int contentTop() {
        int top = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            top = Math.min(top, getDecoratedTop(getChildAt(i)));
        }
        return top;
    }

    private int contentBottom() {
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            bottom = Math.max(bottom, getDecoratedBottom(getChildAt(i)));
        }
        return bottom;
    }

    private int heightWithMargins(View child) {
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        return getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
    }

    /**
     * The first position of the row that holds position.
     */
    private int rowStart(int position, GridSLM.LayoutParams lp) {
        if (isHeader(position, lp)) {
            return position;
        }
        return position - (position - lp.getFirstPosition() - 1) % columns(lp);
    }

    private boolean isHeader(int position, GridSLM.LayoutParams lp) {
        return position == lp.getFirstPosition();
    }

    private int columns(GridSLM.LayoutParams lp) {
        if (lp.getSlm() != GridSLM.ID) {
            return 1;
        }
        if (lp.getNumColumns() > 0) {
            return lp.getNumColumns();
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return lp.getColumnWidth() > 0 ? Math.max(1, width / lp.getColumnWidth()) : 1;
    }

    private GridSLM.LayoutParams params(View view) {
        return GridSLM.LayoutParams.from(view.getLayoutParams());
    }
}
