/*
 * Plays a two-step scale pulse on a view: up to the chosen scale in 100 ms, then back to normal
 * size in another 100 ms, chained by the first animation's end action.
 */
package com.ws.up.ui.config;

import android.view.View;

public class Animations {
    /** Grows a view a little and back, as click feedback. */
    public static class Bounce {
        private static final long HALF_MS = 100;
        private final View view;
        private final float scale;

        private Bounce(View view, float scale) {
            this.view = view;
            this.scale = scale;
        }

        public static Bounce of(View view) {
            // The default pulse grows the view by a tenth.
            return new Bounce(view, 1.1f);
        }

        public static Bounce of(View view, float scale) {
            return new Bounce(view, scale);
        }

        public void start() {
            view.animate().scaleX(scale).scaleY(scale).setDuration(HALF_MS)
                    .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(HALF_MS));
        }
    }
}
