package com.oe.platform.android.styles.sim;

import static com.oe.platform.android.Devices.frames;
import static com.oe.platform.android.Devices.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.oe.platform.android.util.LightControl;
import com.oe.platform.android.widget.CustomSeeker;
import com.oe.platform.android.widget.LightingPicker;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.model.device.DevType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LightPagesTest {
    /**
     * A new test instance per method means a new link from freshLink for each test.
     */
    private final DeviceLinkStandIn link = Devices.freshLink();

    private MainActivity openLight(int devType) {
        MainActivity activity = Devices.launch(Devices.page(ColorControlFragment.class).putExtra("shortId", 9).putExtra("devType", devType));
        // Runs work the page posted with delays of up to 300 ms before the test clicks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private ProtocolFrame last(int command) {
        List<ProtocolFrame> sent = frames(link, 9, ProtocolFrame.OP_LIGHT);
        // Throws if nothing has been sent to short id 9 yet, so a click that sends no light frame
        // ends the test here.
        ProtocolFrame f = sent.get(sent.size() - 1);
        // bodyType carries the light command, so a frame from the wrong command is rejected even
        // when its payload matches.
        assertEquals(command, f.bodyType);
        return f;
    }

    @Test
    public void lightPageSendsPowerBrightnessAndColour() {
        MainActivity activity = openLight(DevType.FULL_COLOR);
        activity.findViewById(R.id.tv_on).performClick();
        assertArrayEquals(new byte[]{1}, last(LightControl.CMD_POWER).payload);
        activity.findViewById(R.id.tv_off).performClick();
        assertArrayEquals(new byte[]{0}, last(LightControl.CMD_POWER).payload);

        CustomSeeker seeker = activity.findViewById(R.id.brightness);
        // 0.02 is below the 0.05 floor: the label reads 5% and byte 4 of the RGBCW payload becomes
        // 13, which matches 0.05 × 255 = 12.75 rounded.
        seeker.setProgress(0.02);
        assertEquals("Brightness: 5%", ((TextView) activity.findViewById(R.id.tv_brt)).getText().toString());
        assertEquals(13, last(LightControl.CMD_RGBCW).payload[4]);

        LightingPicker picker = activity.findViewById(R.id.lighting_picker);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at the right edge, half way down, is the picker's angle 0 point; a lone up
        // event is enough to make it send.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, picker.getWidth(), picker.getHeight() / 2f, 0));
        // mode 0, final, red at angle 0 with the 0.05 brightness
        assertArrayEquals(new byte[]{0, 0, 1, 0, 13, 13, 0, 0, 0, 0}, last(LightControl.CMD_RGBCW).payload);
    }

    @Test
    public void plusAndMinusStepFromTheFloor() {
        MainActivity activity = openLight(DevType.FULL_COLOR);
        CustomSeeker seeker = activity.findViewById(R.id.brightness);
        seeker.setValue(0.05, false);
        // Each plus click adds 0.01: 0.05 becomes 0.06, then 0.07.
        activity.findViewById(R.id.iv_plus).performClick();
        assertEquals(0.06, seeker.getProgress(), 1e-9);
        activity.findViewById(R.id.iv_plus).performClick();
        assertEquals(0.07, seeker.getProgress(), 1e-9);
        seeker.setValue(0.055, false);
        // Minus from 0.055 would give 0.045, under the floor, so the seeker stops at 0.05.
        activity.findViewById(R.id.iv_minus).performClick();
        assertEquals(0.05, seeker.getProgress(), 1e-9);
    }

    @Test
    public void modeSwitchFollowsTheType() {
        MainActivity full = openLight(DevType.FULL_COLOR);
        LightingPicker picker = full.findViewById(R.id.lighting_picker);
        // On a full-colour light the second switch moves the picker from mode 0 to mode 3, shows
        // the dimming row and relabels itself RGB; a second click returns to mode 0.
        full.findViewById(R.id.ll_switch_2).performClick();
        assertEquals(3, picker.getMode());
        assertEquals(View.VISIBLE, full.findViewById(R.id.ll_dimming).getVisibility());
        assertEquals("RGB", ((TextView) full.findViewById(R.id.tv_switch_2)).getText().toString());
        full.findViewById(R.id.ll_switch_2).performClick();
        assertEquals(0, picker.getMode());

        MainActivity dimmable = openLight(DevType.COLOR_DIMMABLE);
        // A colour-dimmable light uses mode 5 for the same switch and hides the first switch.
        dimmable.findViewById(R.id.ll_switch_2).performClick();
        assertEquals(5, ((LightingPicker) dimmable.findViewById(R.id.lighting_picker)).getMode());
        assertEquals(View.GONE, dimmable.findViewById(R.id.ll_switch_0).getVisibility());

        MainActivity temp = openLight(DevType.COLOR_TEMP);
        // A colour-temperature light opens in mode 3 with no second switch.
        assertEquals(3, ((LightingPicker) temp.findViewById(R.id.lighting_picker)).getMode());
        assertEquals(View.GONE, temp.findViewById(R.id.ll_switch_2).getVisibility());
    }

    @Test
    public void socketRemoteColoursTabResendsThePickerColourAndOffSendsBlack() {
        // For this remote type the On and Off buttons send RGBCW frames: On resends the picker's
        // colour and Off sends it with both brightness bytes at zero.
        MainActivity activity = openRemote(30721);
        // The same 300 ms wait as openLight, so the tab is ready before On is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.tv_on).performClick();
        // red at full brightness: the seeker was reset to 1.0
        assertArrayEquals(new byte[]{0, 0, 1, 0, (byte) 255, (byte) 255, 0, 0, 0, 0}, last(LightControl.CMD_RGBCW).payload);
        activity.findViewById(R.id.tv_off).performClick();
        // Off keeps byte 2 as it was and zeroes only bytes 4 and 5.
        assertArrayEquals(new byte[]{0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, last(LightControl.CMD_RGBCW).payload);
    }

    private MainActivity openRemote(int type) {
        return Devices.launch(Devices.page(SimUniversalRemoteFragment.class).putExtra("shortId", 9).putExtra("type", type).putExtra("name", "TV"));
    }

    @Test
    public void remotePageTabsTitleAndAdd() {
        MainActivity remote = openRemote(30720);
        assertEquals("TV", ((TextView) remote.findViewById(R.id.tvTitle)).getText().toString());
        TabLayout tabs = remote.findViewById(R.id.tabLayout);
        // With type 30720 the remote has five tabs, the last titled On/Off.
        assertEquals(5, tabs.getTabCount());
        assertEquals("On/Off", tabs.getTabAt(4).getText().toString());
        remote.findViewById(R.id.ivAdd).performClick();
        idle();
        // The add button opens the device detail page.
        assertTrue(Devices.top(remote) instanceof DeviceDetailFragment);

        MainActivity other = openRemote(DevType.FULL_COLOR);
        // A full-colour device type gives the remote four tabs.
        assertEquals(4, ((TabLayout) other.findViewById(R.id.tabLayout)).getTabCount());
        // With a guest-role network current in the shared CoreData, add is refused with the
        // admin-only toast instead of opening a page.
        CoreData.getInstance().networkCenter.setCurrent(new GlobalNetwork(Devices.idOf(1), "network.user.role.guest"));
        other.findViewById(R.id.ivAdd).performClick();
        idle();
        assertEquals("Only an admin of this network can do this.", ShadowToast.getTextOfLatestToast());
        other.findViewById(R.id.ivBack).performClick();
        // Back finishes the activity.
        assertTrue(other.isFinishing());
    }
}
