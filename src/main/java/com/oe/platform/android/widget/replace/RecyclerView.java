/*
 * A RecyclerView under this package's name, with the in-code and layout-inflation constructors and
 * no added behaviour.
 */
package com.oe.platform.android.widget.replace;

import android.content.Context;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {
    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
