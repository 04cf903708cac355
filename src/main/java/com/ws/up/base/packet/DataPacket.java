package com.ws.up.base.packet;

/**
 * Bytes to or from the device at an address (its short id); only the first length bytes count.
 */
public class DataPacket {
    public final int address;
    public final byte[] data;
    public final int length;

    public DataPacket(int address, byte[] data, int length) {
        this.address = address;
        this.data = data;
        this.length = length;
    }
}
