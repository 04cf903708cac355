/*
 * An AppCompat image view that adds no behaviour of its own; both constructors pass straight to
 * the superclass, the second for inflating from a layout.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class TintImageView extends AppCompatImageView {
    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
