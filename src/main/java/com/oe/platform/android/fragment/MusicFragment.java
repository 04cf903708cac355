/*
 * Shows a one-line text page with the music label; it uses BaseFragment, so it has no title bar,
 * navigation or request helpers.
 */
package com.oe.platform.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iotpowers.winkee.R;
import com.oe.platform.android.base.BaseFragment;

/** The music tab of the universal remote. */
public class MusicFragment extends BaseFragment {
    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createTextPage(inflater, getString(R.string.music));
    }
}
