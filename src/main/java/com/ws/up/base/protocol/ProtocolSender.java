/*
 * Writes bytes one after another into a caller's array and tracks the next index, as
 * ProtocolFrame.toBytes uses it. The other constructor keeps a received frame and its address, so
 * that reply can answer it with an ack frame.
 */
package com.ws.up.base.protocol;

import com.ws.up.base.comm.CommManager;
import com.ws.up.base.protocol.message.ProtocolFrame;
import com.ws.up.base.protocol.message.ProtocolQuery;

/**
 * Writes bytes into an array from an offset. One made for a received frame also replies to it,
 * back to the address it came from.
 */
public class ProtocolSender {
    private final byte[] buffer;
    private int position;
    private final int replyAddress;
    private final ProtocolFrame replyTo;

    public ProtocolSender(byte[] buffer, int offset) {
        this.buffer = buffer;
        this.position = offset;
        this.replyAddress = -1;
        this.replyTo = null;
    }

    public ProtocolSender(int address, ProtocolFrame frame) {
        this.buffer = new byte[0];
        this.position = 0;
        this.replyAddress = address;
        this.replyTo = frame;
    }

    public ProtocolSender put(int b) {
        // Only the low 8 bits are stored, and writing past the end of the array throws.
        buffer[position++] = (byte) b;
        return this;
    }

    public ProtocolSender put(byte[] bytes) {
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
        return this;
    }

    public int position() {
        return position;
    }

    public void reply(ProtocolQuery.AckResponse response) {
        // The ack keeps the received frame's body type: a reply with code 0 to body type 7 sends
        // A5 03 07 01 00.
        CommManager.getInstance().send(replyAddress, new ProtocolFrame(ProtocolFrame.OP_ACK, replyTo.bodyType, response.toBytes()).toBytes());
    }
}
