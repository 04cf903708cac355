/*
 * Shows a one-line text page with the remote label; built on BaseFragment, it has no title bar,
 * navigation or request helpers, only the text.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment;

/** The remote tab of the universal remote. */
public class RemoteControlFragment extends BaseFragment {
    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createTextPage(inflater, getString(R.string.remote));
    }
}
