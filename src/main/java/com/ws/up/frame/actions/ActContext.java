package com.ws.up.frame.actions;

import com.ws.utils.Util;

public class ActContext {
    /**
     * What a light is told: brightness 0..1, the five channels red, green, blue, cool and warm in
     * 0..1, a mode (MODE_COLOR, MODE_TEMP or a preset number), a preset level, and whether it is
     * a step of a gesture that is still going on.
     */
    public static class RGBCWContext {
        public static final int MODE_COLOR = 0;
        public static final int MODE_TEMP = 1;

        public final double brightness;
        public final double[] channels;
        public final int mode;
        public final int level;
        public final boolean gradual;

        public RGBCWContext(double brightness, double[] channels, int mode, int level) {
            this(brightness, channels, mode, level, false);
        }

        public RGBCWContext(Util.ColorTemp temp) {
            this(temp, false);
        }

        public RGBCWContext(Util.ColorTemp temp, boolean gradual) {
            this(temp.getBrightness(), new double[]{0, 0, 0, 1.0 - temp.getTemperature(), temp.getTemperature()}, MODE_TEMP, 0, gradual);
        }

        public RGBCWContext(Util.UIColor color, boolean gradual) {
            this(color.getBrightness(), new double[]{color.getRed() / 255.0, color.getGreen() / 255.0, color.getBlue() / 255.0, 0, 0}, MODE_COLOR, 0, gradual);
        }

        private RGBCWContext(double brightness, double[] channels, int mode, int level, boolean gradual) {
            this.brightness = brightness;
            this.channels = channels;
            this.mode = mode;
            this.level = level;
            this.gradual = gradual;
        }
    }
}
