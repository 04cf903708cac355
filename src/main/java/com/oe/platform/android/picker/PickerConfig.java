package com.oe.platform.android.picker;

/**
 * How a picker picks: one target at a time, or several.
 */
public class PickerConfig {
    public final boolean multiple;

    public PickerConfig(boolean multiple) {
        this.multiple = multiple;
    }
}
