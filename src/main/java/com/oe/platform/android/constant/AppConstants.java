package com.oe.platform.android.constant;

/**
 * The page in front that waits for a pick, such as a SceneIconListener.
 */
public class AppConstants {
    private static Object current;

    public static Object getCurrent() {
        return current;
    }

    public static void setCurrent(Object page) {
        current = page;
    }
}
