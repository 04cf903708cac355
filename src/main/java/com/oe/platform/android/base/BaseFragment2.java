/*
 * Builds on BaseFragment: the content view comes from createContentView, and once it exists
 * setupViews paints the title container in the theme colour. Resume and pause extend into
 * onPageResume and onPagePause. Navigation goes through the hosting MainActivity, and device
 * requests go to the shared RequestQueue, which runs them one at a time.
 */
package com.oe.platform.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oe.platform.android.MainActivity;
import com.oe.platform.android.util.ColorHelper;
import com.oe.platform.android.util.RequestQueue;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.ProtocolRequest;

/**
 * A page with its own title bar (painted in the theme colour), navigation and device requests.
 * setupViews runs once the view exists.
 */
public abstract class BaseFragment2 extends BaseFragment {
    @Override
    protected LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater, container, savedInstanceState);
    }

    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LinearLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view, savedInstanceState);
    }

    /**
     * Both title lookups return null by default, so nothing is painted unless a subclass overrides
     * getRootView or getTitleContainer.
     */
    protected void setupViews(View contentView, Bundle savedInstanceState) {
        ViewGroup title = getTitleContainer();
        if (title != null) {
            title.setBackgroundColor(ColorHelper.getThemeColor());
        }
    }

    protected ViewGroup getRootView() {
        return null;
    }

    protected ViewGroup getTitleContainer() {
        return getRootView();
    }

    public boolean shouldInterceptBack() {
        return false;
    }

    public void onPageResume() {
    }

    public void onPagePause() {
    }

    @Override
    public void onResume() {
        // super.onResume runs onPageShown first, so onPageResume always follows it.
        super.onResume();
        onPageResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPagePause();
    }

    /**
     * Keeps the current page below the new one, so back returns to it.
     */
    public void startFragment(Class page, Bundle args) {
        startFragment(page, args, false, true);
    }

    /**
     * The host activity must be a MainActivity; any other host fails on the cast.
     */
    public void startFragment(Class page, Bundle args, boolean replaceCurrent, boolean addToBackStack) {
        ((MainActivity) getActivity()).startFragment(page, args, replaceCurrent, addToBackStack);
    }

    public void back() {
        // isAdded guards against a detached page, whose getActivity would give null.
        if (isAdded()) ((MainActivity) getActivity()).back();
    }

    public void goBack() {
        back();
    }

    public void sendRequest(ProtocolRequest request) {
        RequestQueue.submit(request);
    }

    public GlobalNetwork getNetwork() {
        return CoreData.getInstance().currentNetwork();
    }
}
