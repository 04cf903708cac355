package com.ws.up.base.protocol.message;

/**
 * A query of the given type; its replies come back with the body type it was sent with.
 */
public class ProtocolQuery {
    public int type;
    public QueryBody body = new QueryBody();

    public ProtocolFrame toFrame(int bodyType) {
        byte[] payload = new byte[1 + body.data.length];
        payload[0] = (byte) type;
        System.arraycopy(body.data, 0, payload, 1, body.data.length);
        return new ProtocolFrame(ProtocolFrame.OP_QUERY, bodyType, payload);
    }

    public static class QueryBody {
        public byte[] data = new byte[0];
    }

    public static class AckResponse {
        public int code = 0;

        public byte[] toBytes() {
            return new byte[]{(byte) code};
        }
    }
}
