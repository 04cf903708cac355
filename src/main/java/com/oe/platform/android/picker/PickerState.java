package com.oe.platform.android.picker;

import com.oe.platform.android.entity.Target;

import java.util.ArrayList;
import java.util.List;

/** The targets picked so far. */
public class PickerState {
    public final List<Target> picked = new ArrayList<>();
}
