package com.oe.platform.android.picker;

import com.oe.platform.android.entity.Target;
import com.ws.up.frame.UniId;

public interface PickerCallback {
    /** A target was picked for the item with that id. */
    void onPicked(UniId id, Target target);
}
