/*
 * Offsets each grid cell so adjacent columns sit exactly the spacing apart, the outer edges get no
 * offset, and every row has the spacing below it.
 */
package com.oe.platform.android.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the cells of a grid: spacing between columns and under each row.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int columns;

    public GridSpacingDecoration(int spacing, int columns) {
        this.spacing = spacing;
        this.columns = columns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int column = parent.getChildAdapterPosition(view) % columns;
        // With spacing 30 and 3 columns, column 0 gets 0 and 20, column 1 gets 10 and 10, and
        // column 2 gets 20 and 0, so each pair of neighbours adds up to 30.
        outRect.left = column * spacing / columns;
        outRect.right = spacing - (column + 1) * spacing / columns;
        outRect.bottom = spacing;
    }
}
