/*
 * Shows a row with the current scene icon and a label. Tapping it records this page in
 * AppConstants as the one waiting for a pick and opens SimSceneIconFragment on the back stack with
 * the device's id. onIconSelected stores the chosen index and redraws the icon.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment2;
import com.oe.platform.android.constant.AppConstants;
import com.oe.platform.android.constant.ConstantHolder;
import com.oe.platform.android.styles.sim.ui.SceneIconListener;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.Device;

/**
 * The scene tab: a row with the scene's icon; a click opens the icon page for this device and
 * the chosen icon comes back here.
 */
public class SceneFragment extends BaseFragment2 implements SceneIconListener {
    private ImageView iconView;
    /**
     * Index into ConstantHolder.IconRes.icons, which has six entries, so it must stay 0..5; kept
     * in the field so a rebuilt view shows the last choice.
     */
    private int icon = 0;

    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int shortId = getArguments() != null ? getArguments().getInt("shortId", 0) : 0;
        LinearLayout row = new LinearLayout(inflater.getContext());
        iconView = new ImageView(inflater.getContext());
        iconView.setImageResource(ConstantHolder.IconRes.icons[icon]);
        row.addView(iconView);
        TextView label = new TextView(inflater.getContext());
        label.setText(R.string.scene_);
        row.addView(label);
        row.setOnClickListener(v -> {
            AppConstants.setCurrent(this);
            Bundle args = new Bundle();
            Device device = CoreData.getInstance().deviceData.getDeviceList().findByShortId(shortId);
            if (device != null) {
                // When no device has the short id, the icon page gets no uniId argument.
                args.putString("uniId", device.getId().toString());
            }
            startFragment(SimSceneIconFragment.class, args);
        });
        return row;
    }

    @Override
    public void onIconSelected(int icon) {
        this.icon = icon;
        // iconView exists only after createContentView, so this must not run before the view is
        // built.
        iconView.setImageResource(ConstantHolder.IconRes.icons[icon]);
    }
}
