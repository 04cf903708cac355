package com.ws.up.base.comm.link;

import com.ws.up.base.packet.DataPacket;

import java.util.function.Consumer;

/**
 * The transport to the devices: it sends packets and hands every packet heard to the receiver
 * given to open.
 */
public interface DeviceLink {
    void open(Consumer<DataPacket> receiver);

    void send(DataPacket packet);

    /** Drops the link's state; nothing is heard until it is opened again. */
    void close();
}
