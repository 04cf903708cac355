/*
 * Builds one row per API region, sorted by the keys of the regions map through a TreeMap copy,
 * which leaves the shared map unchanged. A tap writes the region's API root into
 * SysConfig.apiRoot, the global setting other pages read, then returns to the previous page.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oe.platform.android.base.BaseFragment2;
import com.oe.platform.android.util.ApiRegion;
import com.oe.platform.android.util.ApiRegions;
import com.ws.up.config.SysConfig;

import java.util.TreeMap;

/**
 * Lists the API regions; choosing one points the app at its API root and goes back.
 */
public class SimServerFragment extends BaseFragment2 {
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (ApiRegion region : new TreeMap<>(ApiRegions.instance.getRegions()).values()) {
            TextView row = new TextView(inflater.getContext());
            row.setText(region.getName() + "  " + region.getApiRoot());
            // Padding is in raw pixels, so it shrinks on denser screens.
            row.setPadding(24, 24, 24, 24);
            row.setOnClickListener(v -> {
                SysConfig.apiRoot = region.getApiRoot();
                back();
            });
            list.addView(row);
        }
        return list;
    }
}
