package com.oe.platform.android.styles.sim.ui;

public interface SceneIconListener {
    /** The icon at that index of ConstantHolder.IconRes.icons was chosen. */
    void onIconSelected(int icon);
}
