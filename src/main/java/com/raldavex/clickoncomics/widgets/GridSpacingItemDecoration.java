package com.raldavex.clickoncomics.widgets;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the cells of a grid evenly. Each gap between two columns or rows is spacing pixels wide;
 * with includeEdge the grid's outer edges get the same gap.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;
        // Assumes one span per item, so the first spanCount positions form the top row.
        boolean firstRow = position < mSpanCount;
        // Every cell gives up the same width, so the columns stay equal.
        if (mIncludeEdge) {
            // E.g. 3 columns, spacing 12: left/right are 12/4, 8/8 and 4/12, so each inner gap is
            // 4+8=12 and the outer edges are 12.
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            outRect.top = firstRow ? mSpacing : 0;
            outRect.bottom = mSpacing;
        } else {
            // E.g. 3 columns, spacing 12: left/right are 0/8, 4/4 and 8/0, giving inner gaps of 12
            // and no outer edge.
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            outRect.top = firstRow ? 0 : mSpacing;
        }
    }
}
