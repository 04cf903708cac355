/*
 * A round picker view whose ring is drawn with the same colorAt function that turns the mark's
 * angle into a colour, so the reported colour matches the ring under the mark. The angle is its
 * only position state: touches and setAngel set it, onDraw places the mark from it, and getColor
 * reads it as a fraction of a full turn. Every mode other than 0 and 3 uses the black-to-white
 * ramp.
 */
package com.oe.platform.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ws.utils.Listeners;
import com.ws.utils.Util;

/**
 * A ring to pick from: mode 0 the colour wheel, 3 colour temperature (cool to warm), 5 brightness
 * (dark to full). A touch moves the mark to its angle and tells the listeners the colour there;
 * lifting the finger makes it final.
 */
public class LightingPicker extends View {
    public interface OnColorListener {
        void onColor(Util.UIColor color, boolean isFinal);
    }

    private static final int COOL = 0xFFD6E8FF;
    private static final int WARM = 0xFFFFB46B;
    private static final int STEPS = 12;

    public final Listeners<OnColorListener> listeners = new Listeners<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode = 0;
    private double angle = 0;

    public LightingPicker(Context context) {
        this(context, null);
    }

    public LightingPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
        markPaint.setColor(Color.DKGRAY);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public int getMode() {
        return mode;
    }

    /** Moves the mark to that angle in degrees, telling no one. */
    public void setAngel(double degrees) {
        // Folds any angle into 0..360, negative ones included: -90 % 360 is -90, adding 360 gives
        // 270, and 270 % 360 stays 270.
        angle = ((degrees % 360) + 360) % 360;
        invalidate();
    }

    /** The colour under the mark at that brightness; its temperature is the ring position. */
    public Util.UIColor getColor(double brightness) {
        double position = angle / 360.0;
        int c = colorAt(mode, position);
        // Only the three colour channels are scaled by brightness; the ring fraction and the
        // brightness are passed along as they are, and touches ask for full brightness 1.0.
        return new Util.UIColor(Color.red(c) * brightness, Color.green(c) * brightness, Color.blue(c) * brightness, position, brightness);
    }

    private static int colorAt(int mode, double position) {
        if (mode == 0) {
            return Color.HSVToColor(new float[]{(float) (position * 360), 1f, 1f});
        }
        int from = mode == 3 ? COOL : Color.BLACK;
        int to = mode == 3 ? WARM : Color.WHITE;
        // A straight per-channel blend from the start colour to the end colour: in mode 3 at
        // position 0.25, red is 214 + (255 - 214) * 0.25 = 224.25, which rounds to 224.
        return Color.rgb(mix(Color.red(from), Color.red(to), position), mix(Color.green(from), Color.green(to), position),
                mix(Color.blue(from), Color.blue(to), position));
    }

    private static int mix(int from, int to, double position) {
        return (int) Math.round(from + (to - from) * position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float width = Math.min(cx, cy) / 4f;
        float radius = Math.min(cx, cy) - width;
        // STEPS + 1 samples from 0 to 1 inclusive make the gradient end where it starts. In mode
        // 0, hues 0 and 360 meet without a seam, while the other modes jump from the end colour
        // back to the start.
        int[] colors = new int[STEPS + 1];
        for (int i = 0; i <= STEPS; i++) {
            colors[i] = colorAt(mode, i / (double) STEPS);
        }
        // Null positions spread the colours evenly around the circle, starting from the positive x
        // axis, which is the same zero that atan2 gives the touch.
        ringPaint.setShader(new SweepGradient(cx, cy, colors, null));
        ringPaint.setStrokeWidth(width);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        double rad = Math.toRadians(angle);
        canvas.drawCircle(cx + (float) (radius * Math.cos(rad)), cy + (float) (radius * Math.sin(rad)), width / 2f, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return false;
        }
        // Screen y grows downward, so atan2 on the offset from the centre turns clockwise like the
        // sweep gradient: a touch straight below the centre gives 90 degrees, which is position
        // 0.25.
        setAngel(Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f)));
        boolean isFinal = action == MotionEvent.ACTION_UP;
        Util.UIColor color = getColor(1.0);
        listeners.dispatch(l -> l.onColor(color, isFinal));
        return true;
    }
}
