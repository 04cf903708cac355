/*
 * Routes the pager's item and count calls to two abstract methods, so a subclass only states how
 * many pages there are and builds each page by its index.
 */
package com.oe.platform.android.widget.replace;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.oe.platform.android.base.BaseFragment;

/**
 * A pager of pages that the subclass builds by index.
 */
public abstract class TabPagerAdapter extends FragmentPagerAdapter {
    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract BaseFragment createPageFragment(int i);

    public abstract int getPageCount();

    @Override
    public Fragment getItem(int i) {
        return createPageFragment(i);
    }

    @Override
    public int getCount() {
        return getPageCount();
    }
}
