/*
 * Launches MainActivity under Robolectric and checks which page it opens. With no page extra it
 * opens the universal remote with five tabs. With a page extra it opens the named fragment, whose
 * title also follows the mode extra. The first test also prints every shown text in the window.
 */
package com.oe.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.styles.sim.SimAccountFragment;
import com.oe.platform.android.styles.sim.SimSceneIconFragment;
import com.oe.platform.android.styles.sim.SimUniversalRemoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsOnTheUniversalRemoteWithFiveTabs() {
        MainActivity activity = Devices.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(Devices.top(activity) instanceof SimUniversalRemoteFragment);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Remote", tabs.getTabAt(0).getText().toString());
        // This is output only; nothing here is asserted.
        printTexts(activity.getWindow().getDecorView());
    }

    /** Prints what the page shows: the README's start command runs the test above for this. */
    private static void printTexts(View view) {
        // isShown skips texts hidden by the view itself or by any ancestor; EditText and Button
        // count too, being TextViews.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("shows: " + ((TextView) view).getText());
        }
        // Walks depth-first: the loop runs only when the view is a ViewGroup, so leaves stop the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void opensThePageThatTheIntentNames() {
        MainActivity activity = Devices.launch(Devices.page(SimAccountFragment.class).putExtra("mode", 2));
        assertTrue(Devices.top(activity) instanceof SimAccountFragment);
        // Mode 2 gives the reset-password title.
        assertEquals("Reset password", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        // Without a mode extra the scene-icon page still opens.
        assertTrue(Devices.top(Devices.launch(Devices.page(SimSceneIconFragment.class))) instanceof SimSceneIconFragment);
    }
}
