/*
 * A grid layout manager under this package's name, built from a context and a span count.
 */
package com.oe.platform.android.widget.replace;

import android.content.Context;

public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {
    public GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
