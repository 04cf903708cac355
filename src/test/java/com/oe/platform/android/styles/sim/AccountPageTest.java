package com.oe.platform.android.styles.sim;

import static com.oe.platform.android.Devices.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.oe.platform.android.util.ApiRegions;
import com.ws.stub.ApiServer;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {
    private final ApiServer server = new ApiServer();

    @Before
    public void startServer() throws Exception {
        // Set before every test, which also undoes the API root that the region test changes.
        SysConfig.apiRoot = server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity open(int mode) {
        return Devices.launch(Devices.page(SimAccountFragment.class).putExtra("mode", mode));
    }

    /** Fills the form, submits, and waits for the answer's toast. */
    static String submit(MainActivity activity, String account, String password) throws InterruptedException {
        // The form is found by position: children 2 and 3 of the server row's parent are the
        // account and password fields, and child 4 is the submit button.
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.llServer).getParent();
        ((EditText) form.getChildAt(2)).setText(account);
        ((EditText) form.getChildAt(3)).setText(password);
        int shown = ShadowToast.shownToastCount();
        form.getChildAt(4).performClick();
        // Polls up to 100 times 50 ms apart, about five seconds, idling the main looper each time
        // so posted work runs; it stops once a new toast is counted.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == shown; i++) {
            Thread.sleep(50);
            idle();
        }
        // If no new toast came before the timeout, this is an earlier toast's text, if there is
        // one.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerMakesTheAccountTheUser() throws Exception {
        MainActivity activity = open(0);
        assertEquals("Register", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Done", submit(activity, "ann", "pw1"));
        assertTrue(server.hasAccount("ann"));
        // A registered account replaces the local user id.
        assertNotEquals(UniId.LOCAL, CoreData.getInstance().account.getUserId());
        // Registering the same name a second time shows the refusal.
        assertEquals("Account already exists", submit(activity, "ann", "pw2"));
    }

    @Test
    public void resetOfAnUnknownAccountShowsTheRefusal() throws Exception {
        MainActivity activity = open(2);
        assertEquals("Unknown account", submit(activity, "nobody", "pw"));
        MainActivity change = open(1);
        assertEquals("Change password", ((TextView) change.findViewById(R.id.tvTitle)).getText().toString());
        // Change-password mode hides the server row.
        assertEquals(View.GONE, change.findViewById(R.id.llServer).getVisibility());
    }

    @Test
    public void emptyFieldsSendNothing() throws Exception {
        MainActivity activity = open(0);
        // An empty password is refused on the page, so the server never holds the account.
        assertEquals("Enter the account and the password.", submit(activity, "ann", ""));
        assertFalse(server.hasAccount("ann"));
    }

    @Test
    public void serverChoiceMovesTheApiRootAndShowsOnTheRow() {
        MainActivity activity = open(0);
        activity.findViewById(R.id.llServer).performClick();
        idle();
        assertTrue(Devices.top(activity) instanceof SimServerFragment);
        ViewGroup list = (ViewGroup) Devices.top(activity).getView();
        // Child 1 of the server list is the US region, as the asserts after the click show.
        list.getChildAt(1).performClick();
        idle();
        assertEquals(ApiRegions.instance.getUsRegion().getApiRoot(), SysConfig.apiRoot);
        ViewGroup row = activity.findViewById(R.id.llServer);
        assertEquals("us", ((TextView) row.getChildAt(1)).getText().toString());
        activity.findViewById(R.id.ivBack).performClick();
        // With the account page as the launched page, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
