package com.oe.platform.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.iotpowers.winkee.R;
import com.oe.platform.android.util.RequestQueue;
import com.ws.stub.DeviceLinkStandIn;
import com.ws.up.base.comm.CommManager;
import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.ProtocolRequest;
import com.ws.up.frame.network.device.DeviceEntry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: the activity on a page, a fresh stand-in link, devices added the way the app adds them, what was sent. */
public class Devices {
    public static MainActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Intent page(Class<?> page) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("page", page.getName());
    }

    public static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static DeviceLinkStandIn freshLink() {
        DeviceLinkStandIn link = new DeviceLinkStandIn();
        CommManager.getInstance().setLink(link);
        return link;
    }

    public static UniId idOf(int serial) {
        // An eight-byte id with first byte 1 and the serial last; the byte cast wraps, so 257 and
        // 1 give the same id.
        return new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0, (byte) serial}).toUniId();
    }

    /** The stand-in holds the device, and an AddDeviceRequest through the queue adds it. */
    public static UniId add(DeviceLinkStandIn link, int address, int type) {
        UniId id = idOf(address);
        link.addDevice(address, id, type, "Lamp " + address);
        RequestQueue.submit(new ProtocolRequest.AddDeviceRequest(new DeviceEntry(id, id, type, "Lamp " + address), new LinkInfo(address)));
        idle();
        return id;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The frames of one op sent to the address, oldest first. */
    public static List<ProtocolFrame> frames(DeviceLinkStandIn link, int address, int op) {
        List<ProtocolFrame> out = new ArrayList<>();
        for (byte[] b : link.sentTo(address)) {
            ProtocolFrame f = ProtocolFrame.parse(b, b.length);
            // Byte arrays that don't parse (null) are skipped rather than failing the search.
            if (f != null && f.op == op) {
                out.add(f);
            }
        }
        return out;
    }

    /** The text of a list's row, as its adapter binds it. */
    public static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A fresh holder is made and bound outside any layout; the row's item view must be a
        // TextView or the cast throws.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView).getText().toString();
    }
}
