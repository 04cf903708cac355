package com.ws.up.frame;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A 128-bit id written as a UUID. A device id has a zero high half; its low half is the shrunk
 * form: a kind byte, the endpoint ordinal, then the 6-byte serial.
 */
public class UniId {
    public static final UniId LOCAL = new UniId(-1L, -1L);

    private final long high;
    private final long low;

    public UniId(long high, long low) {
        this.high = high;
        this.low = low;
    }

    /**
     * Text that is not a UUID gives the invalid id 0.
     */
    public UniId(String text) {
        long h = 0;
        long l = 0;
        try {
            UUID uuid = UUID.fromString(text);
            h = uuid.getMostSignificantBits();
            l = uuid.getLeastSignificantBits();
        } catch (IllegalArgumentException | NullPointerException e) {
            // stays 0
        }
        high = h;
        low = l;
    }

    public boolean isValid() {
        return high != 0 || low != 0;
    }

    public Serial getSerial() {
        return new Serial(high == 0 ? low & 0xFFFFFFFFFFFFL : 0);
    }

    public ShrunkUniId toShrunk() {
        return new ShrunkUniId(ByteBuffer.allocate(8).putLong(low).array());
    }

    public int endpointOrdinal() {
        return (int) ((low >>> 48) & 0xFF);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UniId && ((UniId) o).high == high && ((UniId) o).low == low;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(high) * 31 + Long.hashCode(low);
    }

    @Override
    public String toString() {
        return new UUID(high, low).toString();
    }

    /** The factory serial of a device id; 0 and unassigned for any other id. */
    public static class Serial {
        private final long number;

        Serial(long number) {
            this.number = number;
        }

        public boolean isAssigned() {
            return number != 0;
        }

        public long getNumber() {
            return number;
        }
    }

    /** The 8-byte form of a device id. */
    public static class ShrunkUniId {
        private final byte[] bytes;

        public ShrunkUniId(byte[] bytes) {
            this.bytes = bytes.clone();
        }

        public byte[] toBytes() {
            return bytes.clone();
        }

        public UniId toUniId() {
            return new UniId(0L, ByteBuffer.wrap(bytes).getLong());
        }
    }
}
