package com.oe.platform.android.styles.sim;

import static com.oe.platform.android.Devices.frames;
import static com.oe.platform.android.Devices.idle;
import static com.oe.platform.android.Devices.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.oe.platform.android.constant.AppConstants;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.utils.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets the link from its own
     * freshLink call.
     */
    private final DeviceLinkStandIn link = Devices.freshLink();

    private MainActivity openMessagePage(int shortId) {
        // The shortId extra picks the device the page talks to; a short id with no device still
        // opens the page, as emptyAndBadRowsSendNothing shows.
        return Devices.launch(Devices.page(SimMessageFragment.class).putExtra("shortId", shortId));
    }

    @Test
    public void messagePageSendsReceivesAndLogs() {
        Devices.add(link, 7, 0x1001);
        MainActivity activity = openMessagePage(7);
        RecyclerView log = activity.findViewById(R.id.rvLog);
        ((EditText) activity.findViewById(R.id.et1)).setText("a5 02 12 00");
        activity.findViewById(R.id.btnSend1).performClick();
        // The row typed with spaces and in lower case goes out as the bytes of its hex digits, so
        // A5 02 12 00 must be the newest entry sent to short id 7.
        assertArrayEquals(HexUtil.hexToBytes("A5021200".toCharArray()), link.sentTo(7).get(link.sentTo(7).size() - 1));
        // Row 0 holds the newest log entry, and each row ends with its label and the text as
        // typed.
        assertTrue(row(log, 0).endsWith("发送指令： a5 02 12 00"));

        activity.findViewById(R.id.btnRec1).performClick();
        idle();
        assertTrue(row(log, 0).endsWith("接收消息： A5021200"));
        // The simulated receive adds two rows: the simulate row first, then the received-message
        // row above it, which shows the bytes in upper-case hex without spaces.
        assertTrue(row(log, 1).endsWith("模拟接收指令： a5 02 12 00"));

        // A packet the device itself delivers is logged the same way, bytes 1 and 2 showing as
        // 0102.
        link.deliver(7, new byte[]{1, 2});
        idle();
        assertTrue(row(log, 0).endsWith("接收消息： 0102"));

        // a long press on Clear queries the device and acks its reply
        activity.findViewById(R.id.btnClear).performLongClick();
        idle();
        assertEquals(1, frames(link, 7, ProtocolFrame.OP_ACK).size());
        // A short click, unlike the long press, only empties the log.
        activity.findViewById(R.id.btnClear).performClick();
        assertEquals(0, log.getAdapter().getItemCount());

        // the row comes back when the page opens again
        assertEquals("a5 02 12 00", ((EditText) openMessagePage(7).findViewById(R.id.et1)).getText().toString());
    }

    @Test
    public void roleRoutesTheRoleDevicesPacketsIntoTheLog() {
        UniId id = Devices.add(link, 7, 0x1001);
        Devices.add(link, 8, 0x1001);
        // The entry ties device 7's id to device 8 under the name role; the Role button then makes
        // device 8's packets show in device 7's log.
        CoreData.getInstance().deviceData.add(new com.ws.up.frame.network.device.DeviceEntry(id, Devices.idOf(8), 2, "role"),
                CoreData.getInstance().deviceData.getDevice(Devices.idOf(8)));
        MainActivity activity = openMessagePage(7);
        activity.findViewById(R.id.btnRole).performClick();
        link.deliver(8, new byte[]{9});
        idle();
        assertTrue(row(activity.findViewById(R.id.rvLog), 0).endsWith("接收消息： 09"));
    }

    @Test
    public void emptyAndBadRowsSendNothing() {
        Devices.add(link, 7, 0x1001);
        MainActivity activity = openMessagePage(7);
        // The count is taken before the clicks, so the later assertion proves neither the empty
        // row nor the malformed one reached the device.
        int sent = link.sentTo(7).size();
        activity.findViewById(R.id.btnSend2).performClick();
        idle();
        assertEquals("请先输入命令，老哥", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et2)).setText("abc");
        activity.findViewById(R.id.btnSend2).performClick();
        idle();
        // abc is refused with the format-error toast rather than sent.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("命令格式错误"));
        assertEquals(sent, link.sentTo(7).size());
        // Confirms short id 99 is unused before the page is opened with it.
        assertNull(CoreData.getInstance().deviceData.getDeviceList().findByShortId(99));
        // a short id that no device has opens the page, and a row shows the no-device toast
        openMessagePage(99).findViewById(R.id.btnSend1).performClick();
        idle();
        assertEquals("出错了,device为空！", ShadowToast.getTextOfLatestToast());
    }

    /** The scene tab of device 5's remote, clicked: the icon page opens. */
    private SceneFragment openIcons() {
        MainActivity activity = Devices.launch(Devices.page(SimUniversalRemoteFragment.class)
                .putExtra("shortId", 5).putExtra("type", 30720).putExtra("name", "IR"));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Item 2 is the pager's third page, the scene tab; idling lets the pager attach its child
        // fragments before they are searched.
        idle();
        // get throws if no SceneFragment is attached, which ends the test at this point.
        SceneFragment scenes = (SceneFragment) Devices.top(activity).getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SceneFragment).findFirst().get();
        scenes.getView().performClick();
        idle();
        assertTrue(Devices.top(activity) instanceof SimSceneIconFragment);
        return scenes;
    }

    @Test
    public void sceneTabPicksAnIconThroughTheIconPage() {
        UniId id = Devices.add(link, 5, 30720);
        SceneFragment scenes = openIcons();
        MainActivity activity = (MainActivity) scenes.getActivity();
        // While the icon page is open, AppConstants reports the scene tab as the current fragment.
        assertEquals(scenes, AppConstants.getCurrent());

        RecyclerView grid = activity.findViewById(R.id.rv_icon_pic);
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        ProtocolFrame value = frames(link, 5, ProtocolFrame.OP_VALUE).get(0);
        // ByteBuffer writes big-endian, so the expected payload is 15 followed by 0, 0, 0, 2: the
        // picked position as a four-byte int.
        assertArrayEquals(ByteBuffer.allocate(5).put((byte) 15).putInt(2).array(), value.payload);
        assertTrue(Devices.top(activity) instanceof SimUniversalRemoteFragment);
        ImageView icon = (ImageView) ((ViewGroup) scenes.getView()).getChildAt(0);
        // Picking an icon closes the icon page and sets the picked drawable on the scene tab's
        // first child.
        assertEquals(R.drawable.scene_icon_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The device list still maps short id 5 to the id it was added under.
        assertEquals(id, CoreData.getInstance().deviceData.getDeviceList().findByShortId(5).getId());
    }

    @Test
    public void anAnswerAfterTheIconPageLeftGoesNowhere() {
        Devices.add(link, 5, 30720);
        MainActivity activity = (MainActivity) openIcons().getActivity();
        Devices.freshLink();
        ((RecyclerView) activity.findViewById(R.id.rv_icon_pic)).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.iv_back).performClick();
        // Eleven seconds of main-looper time run any delayed work left by the click and the back
        // press; the remote page must still be on top, so the late answer neither navigates nor
        // throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(Devices.top(activity) instanceof SimUniversalRemoteFragment);
    }
}
