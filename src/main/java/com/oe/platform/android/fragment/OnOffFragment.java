/*
 * Builds two buttons, on then off, that each send a power command for the device whose short id
 * came in the arguments.
 */
package com.oe.platform.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment;
import com.oe.platform.android.util.LightControl;

/** Switches the device of the "shortId" argument on and off. */
public class OnOffFragment extends BaseFragment {
    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments or a shortId key the id is 0.
        int shortId = getArguments() != null ? getArguments().getInt("shortId", 0) : 0;
        LinearLayout page = new LinearLayout(inflater.getContext());
        for (boolean on : new boolean[]{true, false}) {
            Button button = new Button(inflater.getContext());
            button.setText(on ? R.string.on : R.string.off);
            // Each iteration captures its own on value, so the first button always sends on and
            // the second off.
            button.setOnClickListener(v -> LightControl.setPower(shortId, on));
            page.addView(button);
        }
        return page;
    }
}
