package com.oe.platform.android.util;

import static com.oe.platform.android.Devices.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.up.base.comm.CommManager;
import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.base.protocol.ProtocolSender;
import com.ws.up.base.protocol.frame.BroadcastFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.DeviceDiscovery;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.device.DeviceEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceAdderTest {
    private final DeviceLinkStandIn link = Devices.freshLink();
    private final List<String> found = new ArrayList<>();

    private void scan() {
        CoreData.getInstance().scanManager.scanner.startScan(1000);
        idle();
    }

    @Test
    public void adderHearsDiscoveryOnlyWhileTheActivityIsResumed() {
        UniId id = new UniId.ShrunkUniId(new byte[]{1, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}).toUniId();
        link.addDevice(3, id, 30720, "raw name");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CoreData.getInstance().discovery.addListener(new DeviceDiscovery.Listener() {
            @Override
            public void onDeviceFound(DeviceEntry entry, LinkInfo info) {
                found.add(entry.name + "@" + info.address + "=" + entry.uniId);
            }
        });
        scan();
        // the adder names what discovery finds by its type before later listeners see it
        assertEquals("IR controller@3=" + id, found.get(0));

        controller.pause();
        scan();
        assertEquals("raw name@3=" + id, found.get(1));

        // a scan ends by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        byte[] scan = link.sentTo(CommManager.BROADCAST).get(0);
        CommManager.getInstance().send(CommManager.BROADCAST, scan);
        idle();
        assertEquals(2, found.size());
    }

    @Test
    public void onlyATagIntentIsActedOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CoreData.getInstance().networkCenter.setCurrent(new GlobalNetwork(new UniId(1, 2), "network.user.role.guest"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        idle();
        assertEquals("Only an admin of this network can do this.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagIdAndAdvertisedHeaderFollowTheShrunkId() {
        byte[] tag = {0, 0, 0, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
        UniId id = new UniId.ShrunkUniId(new byte[]{1, 0, tag[4], tag[5], tag[6], tag[7], tag[8], tag[9]}).toUniId();
        assertEquals(id, new UniId.ShrunkUniId(id.toShrunk().toBytes()).toUniId());
        assertEquals(0x112233445566L, id.getSerial().getNumber());

        byte[] mask = new byte[16];
        BroadcastFrame frame = new BroadcastFrame();
        frame.broadcastType = -1;
        frame.endpointType = 1;
        frame.dataEndpointOrdinal = id.endpointOrdinal();
        ProtocolSender sender = new ProtocolSender(mask, 4);
        frame.writeTo(sender);
        assertEquals(7, sender.position());
        assertArrayEquals(new byte[]{0, 0, 0, 0, -1, 1, 0, 0}, java.util.Arrays.copyOf(mask, 8));
    }
}
