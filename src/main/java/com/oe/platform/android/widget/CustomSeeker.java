/*
 * A seek bar view that draws a grey track, an orange filled part and a round thumb, and maps
 * touches to a progress in 0..1. Touches and setValue both clamp into that range and redraw. The
 * listener hears every down, move and up, and only the up is marked final, while setValue reports
 * only when asked and always as final.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal seek bar over 0..1. Dragging tells the listener each value, and the value where
 * the finger lifts as final.
 */
public class CustomSeeker extends View {
    public interface OnSeekBarChangeListener {
        void onChanged(double value, boolean isFinal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private double progress = 0;

    public CustomSeeker(Context context) {
        this(context, null);
    }

    public CustomSeeker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** Moves to the value and tells the listener, as final. */
    public void setProgress(double value) {
        setValue(value, true);
    }

    public double getProgress() {
        return progress;
    }

    /** Moves to the value, clamped to 0..1; the listener hears it (as final) only when notify. */
    public void setValue(double value, boolean notify) {
        progress = Math.max(0, Math.min(1, value));
        invalidate();
        if (notify && listener != null) {
            listener.onChanged(progress, true);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is inset by half the height at each end, so the thumb stays inside the view:
        // width 200 and height 40 give a track from x=20 to x=180.
        float pad = getHeight() / 2f;
        float y = getHeight() / 2f;
        float x = pad + (float) (progress * (getWidth() - 2 * pad));
        paint.setStrokeWidth(getHeight() / 4f);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(pad, y, getWidth() - pad, y, paint);
        paint.setColor(0xFFFFA726);
        canvas.drawLine(pad, y, x, y, paint);
        canvas.drawCircle(x, y, getHeight() / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Other actions, including cancel, are not consumed, leave progress where the last move
        // put it and bring no final call.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return false;
        }
        float pad = getHeight() / 2f;
        // This reverses the drawing math: with width 200 and height 40, a touch at x=100 gives
        // (100 - 20) / 160 = 0.5. The divisor is at least 1, so a view no wider than it is tall
        // cannot divide by zero or flip the sign.
        progress = Math.max(0, Math.min(1, (event.getX() - pad) / Math.max(1f, getWidth() - 2 * pad)));
        invalidate();
        if (listener != null) {
            listener.onChanged(progress, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
