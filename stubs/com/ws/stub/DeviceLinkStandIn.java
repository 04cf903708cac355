/*
 * Answers are handed to the receiver inside send itself, on the sender's thread and before send
 * returns, which replies sent back over a radio link by real devices cannot do; while no receiver
 * is open, those answers are dropped.
 */
package com.ws.stub;

import com.ws.up.base.comm.link.DeviceLink;
import com.ws.up.base.packet.DataPacket;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.frame.UniId;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the BLE mesh devices and their radio link, which are hardware: it records every
 * packet sent, per address, and the devices it holds answer with the project's own frames: a
 * scan with their adverts, an add, a value and a query each with its answer. deliver hands in
 * bytes as if a device had sent them.
 */
public class DeviceLinkStandIn implements DeviceLink {
    private static class Held {
        final UniId id;
        final int type;
        final String name;

        Held(UniId id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }
    }

    private final Map<Integer, List<byte[]>> sent = new ConcurrentHashMap<>();
    private final Map<Integer, Held> devices = new ConcurrentHashMap<>();
    private volatile Consumer<DataPacket> receiver;

    public void addDevice(int address, UniId id, int type, String name) {
        devices.put(address, new Held(id, type, name));
    }

    /** What was sent to that address, oldest first. */
    public List<byte[]> sentTo(int address) {
        return new ArrayList<>(sent.getOrDefault(address, new ArrayList<>()));
    }

    public void deliver(int address, byte[] bytes) {
        Consumer<DataPacket> r = receiver;
        if (r != null) {
            r.accept(new DataPacket(address, bytes, bytes.length));
        }
    }

    @Override
    public void open(Consumer<DataPacket> receiver) {
        this.receiver = receiver;
    }

    @Override
    public void close() {
        receiver = null;
    }

    @Override
    public void send(DataPacket packet) {
        byte[] bytes = Arrays.copyOf(packet.data, packet.length);
        sent.computeIfAbsent(packet.address, k -> new CopyOnWriteArrayList<>()).add(bytes);
        ProtocolFrame frame = ProtocolFrame.parse(bytes, bytes.length);
        if (frame == null) {
            return;
        }
        if (frame.op == ProtocolFrame.OP_SCAN) {
            for (Map.Entry<Integer, Held> e : devices.entrySet()) {
                answer(e.getKey(), ProtocolFrame.OP_ADVERT, 0, advert(e.getValue()));
            }
            return;
        }
        Held device = devices.get(packet.address);
        if (device == null) {
            return;
        }
        if (frame.op == ProtocolFrame.OP_ADD) {
            answer(packet.address, ProtocolFrame.OP_ADD_ACK, 0, new byte[0]);
        } else if (frame.op == ProtocolFrame.OP_VALUE) {
            answer(packet.address, ProtocolFrame.OP_VALUE_ACK, frame.bodyType, frame.payload);
        } else if (frame.op == ProtocolFrame.OP_QUERY) {
            answer(packet.address, ProtocolFrame.OP_REPLY, frame.bodyType, ByteBuffer.allocate(2).putShort((short) device.type).array());
        }
    }

    private void answer(int address, int op, int bodyType, byte[] payload) {
        deliver(address, new ProtocolFrame(op, bodyType, payload).toBytes());
    }

    private static byte[] advert(Held device) {
        UUID id = UUID.fromString(device.id.toString());
        byte[] name = device.name.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(18 + name.length).putLong(id.getMostSignificantBits())
                .putLong(id.getLeastSignificantBits()).putShort((short) device.type).put(name).array();
    }
}
