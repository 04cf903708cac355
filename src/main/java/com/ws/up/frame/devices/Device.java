/*
 * Ties one link address to a device object. While its receiver is registered with CommManager,
 * each packet from that address goes to receive. receive parses the packet as a protocol frame,
 * hands the frame to the callback that request stored for its body type, and then passes the raw
 * packet to the listener. Callers write the requests map and the listener while the receive path
 * reads them, so they are kept in a concurrent map and a volatile field. setActive(true) must be
 * called before any reply can reach the device.
 */
package com.ws.up.frame.devices;

import com.ws.up.base.comm.CommManager;
import com.ws.up.base.packet.DataPacket;
import com.ws.up.base.protocol.ProtocolSender;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.base.protocol.message.ProtocolListener;
import com.ws.up.base.protocol.message.ProtocolQuery;
import com.ws.up.frame.UniId;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One device at a link address (its short id). While active it hears what comes from that address.
 */
public class Device {
    public interface DeviceListener {
        void onPacket(Device device, DataPacket packet);
    }

    private final UniId id;
    private final int address;
    private volatile DeviceListener listener;
    private final Map<Integer, ProtocolListener> requests = new ConcurrentHashMap<>();
    /**
     * Sees every packet CommManager delivers and keeps only those whose address equals this
     * device's, so several active devices can listen on one manager.
     */
    private final CommManager.PacketListener receiver = packet -> {
        if (packet.address == getAddress()) {
            receive(packet);
        }
    };

    public Device(UniId id, int address) {
        this.id = id;
        this.address = address;
    }

    public int getAddress() {
        return address;
    }

    public UniId getId() {
        return id;
    }

    public void sendRaw(byte[] data) {
        CommManager.getInstance().send(address, data);
    }

    /**
     * Hands a reply frame to the request waiting for its body type, then the packet to the
     * listener.
     */
    public void receive(DataPacket packet) {
        ProtocolFrame frame = ProtocolFrame.parse(packet.data, packet.length);
        // A packet that does not parse gives a null frame and skips the callback lookup; the
        // listener below still receives it.
        ProtocolListener request = frame == null ? null : requests.get(frame.bodyType);
        if (request != null) {
            request.onFrame(request, frame, new ProtocolSender(address, frame), frame.bodyType);
        }
        // Read once into a local so that a concurrent setListener(null) between the check and the
        // call cannot lead to a call on null.
        DeviceListener l = listener;
        if (l != null) {
            l.onPacket(this, packet);
        }
    }

    public void request(ProtocolQuery query, int bodyType, ProtocolListener callback) {
        // Stored before sending, so a fast reply already finds it; a later request for the same
        // body type replaces the earlier callback.
        requests.put(bodyType, callback);
        sendRaw(query.toFrame(bodyType).toBytes());
    }

    public static boolean checkReply(ProtocolListener listener, ProtocolFrame frame, int bodyType) {
        // True only for a non-null listener and frame whose op is OP_REPLY and whose body type
        // matches the one asked for.
        return listener != null && frame != null && frame.op == ProtocolFrame.OP_REPLY && frame.bodyType == bodyType;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void setActive(boolean active) {
        if (active) {
            CommManager.getInstance().addReceiver(receiver);
        } else {
            CommManager.getInstance().removeReceiver(receiver);
        }
    }
}
