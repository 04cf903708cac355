package com.oe.platform.android.constant;

import com.iotpowers.winkee.R;

public class ConstantHolder {
    public static class IconRes {
        /** The scene icons; a scene stores the index of its icon. */
        public static final int[] icons = {
                R.drawable.scene_icon_0, R.drawable.scene_icon_1, R.drawable.scene_icon_2,
                R.drawable.scene_icon_3, R.drawable.scene_icon_4, R.drawable.scene_icon_5
        };
    }
}
