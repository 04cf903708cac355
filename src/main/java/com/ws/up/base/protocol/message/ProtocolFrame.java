/*
 * Converts between device frames and byte arrays. parse checks the magic byte and that the length
 * byte matches the bytes given, then copies the payload out; toBytes writes the header and payload
 * back through a ProtocolSender.
 */
package com.ws.up.base.protocol.message;

import com.ws.up.base.protocol.ProtocolSender;

/**
 * One device frame: MAGIC, op, body type, payload length (a byte each), then the payload.
 */
public class ProtocolFrame {
    public static final int MAGIC = 0xA5;
    public static final int HEADER = 4;
    /**
     * Op codes carried in the frame's second byte.
     */
    public static final int OP_QUERY = 1;
    public static final int OP_REPLY = 2;
    public static final int OP_ACK = 3;
    public static final int OP_VALUE = 4;
    public static final int OP_VALUE_ACK = 5;
    public static final int OP_ADD = 6;
    public static final int OP_ADD_ACK = 7;
    public static final int OP_SCAN = 8;
    public static final int OP_ADVERT = 9;
    public static final int OP_LIGHT = 10;

    public final int op;
    public final int bodyType;
    public final byte[] payload;

    public ProtocolFrame(int op, int bodyType, byte[] payload) {
        this.op = op;
        this.bodyType = bodyType;
        this.payload = payload;
    }

    /**
     * The frame in the first length bytes, or null when they hold none.
     */
    public static ProtocolFrame parse(byte[] data, int length) {
        // A frame is accepted only when its length byte equals the number of bytes after the
        // header: for length 6, data[3] must be 2 and the payload is data[4] and data[5].
        if (data == null || length < HEADER || (data[0] & 0xFF) != MAGIC || (data[3] & 0xFF) != length - HEADER) {
            return null;
        }
        byte[] payload = new byte[length - HEADER];
        System.arraycopy(data, HEADER, payload, 0, payload.length);
        return new ProtocolFrame(data[1] & 0xFF, data[2] & 0xFF, payload);
    }

    public byte[] toBytes() {
        byte[] out = new byte[HEADER + payload.length];
        new ProtocolSender(out, 0).put(MAGIC).put(op).put(bodyType).put(payload.length).put(payload);
        return out;
    }
}
