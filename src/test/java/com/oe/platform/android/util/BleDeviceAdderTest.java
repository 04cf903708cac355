package com.oe.platform.android.util;

import static com.oe.platform.android.Devices.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oe.platform.android.Devices;
import com.oe.platform.android.MainActivity;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.stub.NfcTagStandIn;
import com.ws.up.base.comm.CommManager;
import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.DeviceDiscovery;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.device.DeviceEntry;
import com.ws.up.frame.network.device.DeviceTypes;
import com.ws.utils.Worker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceAdderTest {
    private final DeviceLinkStandIn link = Devices.freshLink();
    /**
     * Entries are added by the discovery listener in the order devices are found and read back by
     * index.
     */
    private final List<String> found = new ArrayList<>();

    private void scan() {
        // Scans for 1000 ms; idling runs the main-looper work the scan posts, so results are in
        // found when this returns.
        CoreData.getInstance().scanManager.scanner.startScan(1000);
        idle();
    }

    @Test
    public void adderHearsDiscoveryOnlyWhileTheActivityIsResumed() {
        UniId id = new UniId.ShrunkUniId(new byte[]{1, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}).toUniId();
        // Short id 3 is the address the listener reports, and raw name is the name the device
        // itself gives.
        link.addDevice(3, id, 30720, "raw name");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        CoreData.getInstance().discovery.addListener(new DeviceDiscovery.Listener() {
            @Override
            public void onDeviceFound(DeviceEntry entry, LinkInfo info) {
                // Each entry is written as name@address=uniId.
                found.add(entry.name + "@" + info.address + "=" + entry.uniId);
            }
        });
        scan();
        // the adder names what discovery finds by its type before later listeners see it
        assertEquals("IR controller@3=" + id, found.get(0));

        controller.pause();
        scan();
        // Once the activity is paused the adder no longer renames, so the listener sees the raw
        // name.
        assertEquals("raw name@3=" + id, found.get(1));

        // a scan ends by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first broadcast the scanner sent is replayed by hand; with no scan running it must
        // add nothing, leaving exactly the two earlier entries.
        byte[] scan = link.sentTo(CommManager.BROADCAST).get(0);
        CommManager.getInstance().send(CommManager.BROADCAST, scan);
        idle();
        assertEquals(2, found.size());
    }

    @Test
    public void onlyATagIntentIsActedOn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Under a guest role any tag intent that is acted on ends in the admin-only toast, which
        // serves as the sign that the intent was handled.
        CoreData.getInstance().networkCenter.setCurrent(new GlobalNetwork(new UniId(1, 2), "network.user.role.guest"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        idle();
        // ACTION_VIEW is ignored, so no toast is shown at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A tech-discovered intent is acted on even without a tag extra.
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED));
        idle();
        assertEquals("Only an admin of this network can do this.", ShadowToast.getTextOfLatestToast());
    }

    /** A tag intent for a tag whose bytes 4..9 name device 0x66; the read on the worker thread is awaited. */
    private void tap(ActivityController<MainActivity> controller) throws InterruptedException {
        byte[] memory = new byte[32];
        // Byte 9 is the only non-zero byte; Devices.idOf(0x66) in the test below must match the id
        // read from this memory.
        memory[9] = 0x66;
        NfcTagStandIn.setMemory(memory);
        Tag tag = Tag.createMockTag(new byte[8], new int[]{TagTechnology.NFC_V}, new Bundle[]{new Bundle()}, 0);
        controller.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        CountDownLatch read = new CountDownLatch(1);
        // The latch counts down on the worker, so await returns once the worker reaches this task;
        // five seconds bounds the wait.
        Worker.get().post(read::countDown);
        assertTrue(read.await(5, TimeUnit.SECONDS));
        // Main-looper work posted after the read runs here, so the dialog is shown before tip
        // reads it.
        idle();
    }

    /** The tip dialog on screen: title, message, cancel, confirm. */
    private static ViewGroup tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's own layout is the first child of the content frame.
        return (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String message() {
        return ((TextView) tip().getChildAt(1)).getText().toString();
    }

    @Test
    public void aTagAddsItsDeviceAndAnAddedOneAgain() throws Exception {
        UniId id = Devices.idOf(0x66);
        // The device answers on short id 7 with the smart plug type; the dialog names it by type,
        // not by its raw name.
        link.addDevice(7, id, DeviceTypes.Power.SMART_PLUG, "raw name");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller);
        assertEquals("Smart plug was added.", message());
        assertNotNull(CoreData.getInstance().currentNetwork().findDevice(id));
        // Child 3 is confirm; after 21 seconds of looper time the dialog must be closed.
        tip().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tap(controller);
        // A second tap of the same tag finds the device already in the network and asks before
        // adding it again.
        assertEquals("The device is already added. Continue?", message());
        tip().getChildAt(3).performClick();
        idle();
        assertEquals("Smart plug was added.", message());
        // Confirming adds the device again, so short id 7 has received two add frames.
        assertEquals(2, Devices.frames(link, 7, ProtocolFrame.OP_ADD).size());
    }
}
