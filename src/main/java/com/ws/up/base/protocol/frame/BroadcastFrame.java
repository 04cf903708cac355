package com.ws.up.base.protocol.frame;

import com.ws.up.base.protocol.ProtocolSender;

/**
 * The header of an advertised frame: broadcast type, endpoint type and data endpoint ordinal,
 * a byte each.
 */
public class BroadcastFrame {
    public int broadcastType;
    public int endpointType;
    public int dataEndpointOrdinal;

    public void writeTo(ProtocolSender sender) {
        sender.put(broadcastType).put(endpointType).put(dataEndpointOrdinal);
    }
}
