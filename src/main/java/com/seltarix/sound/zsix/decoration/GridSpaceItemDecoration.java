/*
 * Works out each cell's offsets in a grid RecyclerView from the item's adapter position, assuming
 * every item fills exactly one span. The column is the position modulo the span count, the
 * horizontal offsets come from the column, and every row after the first gets a top offset.
 */
package com.seltarix.sound.zsix.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid, in pixels: rowSpace between rows, columnSpace between columns,
 * none at the outer edges. Every column ends up the same width.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int spanCount;
    private final int rowSpace;
    private final int columnSpace;

    public GridSpaceItemDecoration(int spanCount, int rowSpace, int columnSpace) {
        // Clamped to at least 1, so the modulo and the divisions in getItemOffsets never divide by
        // zero.
        this.spanCount = Math.max(spanCount, 1);
        this.rowSpace = rowSpace;
        this.columnSpace = columnSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        // Each cell gives up the same total width; the gap is split between its two neighbours.
        outRect.left = column * columnSpace / spanCount;
        // With spanCount 3 and columnSpace 30, the columns get left/right offsets of 0/20, 10/10
        // and 20/0, so each inner gap adds up to exactly 30.
        outRect.right = columnSpace - (column + 1) * columnSpace / spanCount;
        // Positions below spanCount form the first row, which gets no top gap.
        if (position >= spanCount) {
            outRect.top = rowSpace;
        }
    }
}
