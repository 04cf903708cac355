package com.oe.platform.android.config;

import com.oe.platform.android.util.ColorHelper;

public class DebugFlags {
    /** 1 green, 2 blue, anything else the sim title colour. */
    public static int theme = 0;
    /** Large screens show six icon columns instead of three. */
    public static boolean largeScreen = false;

    public static int getTheme() {
        return theme;
    }

    public static int getAppColor() {
        return ColorHelper.getThemeColor();
    }
}
