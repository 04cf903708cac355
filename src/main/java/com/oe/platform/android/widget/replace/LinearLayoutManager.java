/*
 * A linear layout manager under this package's name, built from a context only.
 */
package com.oe.platform.android.widget.replace;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {
    public LinearLayoutManager(Context context) {
        super(context);
    }
}
