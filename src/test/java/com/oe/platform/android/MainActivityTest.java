package com.oe.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimUniversalRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent page(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", page.getName());
    }

    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnTheUniversalRemoteWithFiveTabs() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(top(activity) instanceof SimUniversalRemoteFragment);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Remote", tabs.getTabAt(0).getText().toString());
        printTexts(activity.getWindow().getDecorView());
    }

    /** Prints what the page shows: the README's start command runs the test above for this. */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("shows: " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void opensThePageThatTheIntentNames() {
        MainActivity activity = launch(page(SimAccountFragment.class).putExtra("mode", 2));
        assertTrue(top(activity) instanceof SimAccountFragment);
        assertEquals("Reset password", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
    }
}
