/*
 * A single shared hub between the app and the current device link. send goes to the link when one
 * is set, and packets the link hears are posted to the main thread and dispatched to all
 * receivers. reset closes the link, then reopens that same link after a delay with the same
 * delivery callback.
 */
package com.ws.up.base.comm;

import android.os.Handler;
import android.os.Looper;

import com.ws.up.base.comm.link.DeviceLink;
import com.ws.up.base.packet.DataPacket;
import com.ws.utils.Listeners;

/**
 * Sends packets through the device link and hands every packet it hears to the receivers, on the
 * main thread.
 */
public class CommManager {
    public static final int BROADCAST = 0xFFFF;
    private static final long RECONNECT_MS = 500;
    private static final CommManager instance = new CommManager();

    public interface PacketListener {
        void onPacket(DataPacket packet);
    }

    private final Listeners<PacketListener> receivers = new Listeners<>();
    private volatile DeviceLink link;

    public static CommManager getInstance() {
        return instance;
    }

    public void setLink(DeviceLink newLink) {
        link = newLink;
        newLink.open(this::deliver);
    }

    public DeviceLink getLink() {
        return link;
    }

    public void send(DataPacket packet) {
        // The volatile field is read once, so a concurrent setLink cannot swap the link between
        // the null check and the send. With no link set, the packet is dropped.
        DeviceLink l = link;
        if (l != null) {
            l.send(packet);
        }
    }

    public void send(int address, byte[] bytes) {
        send(new DataPacket(address, bytes, bytes.length));
    }

    public void addReceiver(PacketListener receiver) {
        receivers.add(receiver);
    }

    public void removeReceiver(PacketListener receiver) {
        receivers.remove(receiver);
    }

    /**
     * Closes the link, dropping its state, and opens it again within timeoutMs.
     */
    public void reset(long timeoutMs) {
        DeviceLink l = link;
        if (l == null) {
            return;
        }
        l.close();
        // The delay is capped at RECONNECT_MS: reset(2000) reopens after 500 ms, and reset(100)
        // after 100 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> l.open(this::deliver), Math.min(timeoutMs, RECONNECT_MS));
    }

    private void deliver(DataPacket packet) {
        new Handler(Looper.getMainLooper()).post(() -> receivers.dispatch(r -> r.onPacket(packet)));
    }
}
