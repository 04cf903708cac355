/*
 * Turns a subclass's content view into the fragment's view and maps the fragment lifecycle onto
 * page hooks: onResume calls onPageShown after the framework's own resume work, and onStop calls
 * onPageStop. A handler on the main looper lets subclasses post work that runs on the UI thread.
 * The helpers animate views or build simple text pages.
 */
package com.oe.platform.android.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ws.up.ui.config.Animations;

/**
 * A page: its content view comes from onCreateContentView; onPageShown runs when it resumes and
 * onPageStop when it stops.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected abstract LinearLayout onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    public boolean isTitleVisible() {
        return false;
    }

    public boolean isBackEnabled() {
        return true;
    }

    public void onPageShown() {
    }

    public void onPageStop() {
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageShown();
    }

    @Override
    public void onStop() {
        super.onStop();
        onPageStop();
    }

    protected void runDelayed(Runnable r, long delayMs) {
        handler.postDelayed(r, delayMs);
    }

    /**
     * Posts even when already on the UI thread, so r runs after the current message, not inline.
     */
    protected void runOnUi(Runnable r) {
        handler.post(r);
    }

    protected void animateClick(View v) {
        Animations.Bounce.of(v).start();
    }

    protected void animateScale(View v, float scale) {
        Animations.Bounce.of(v, scale).start();
    }

    /** A plain page of text lines, one under another. */
    protected LinearLayout createTextPage(LayoutInflater inflater, CharSequence... lines) {
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        // With no lines the page is an empty vertical layout.
        for (CharSequence line : lines) {
            TextView text = new TextView(inflater.getContext());
            text.setText(line);
            page.addView(text);
        }
        return page;
    }
}
