package com.oe.platform.android.util;

import android.nfc.tech.NfcV;

import com.ws.utils.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads an ISO 15693 tag through a connected NfcV, in non-addressed mode.
 */
public class NfcBlockReader {
    private static final byte FLAGS = 0x02;
    private static final byte GET_SYSTEM_INFO = 0x2B;
    private static final byte READ_SINGLE_BLOCK = 0x20;
    private static final int INFO_DSFID = 0x01;
    private static final int INFO_AFI = 0x02;
    private static final int INFO_MEMORY = 0x04;

    private final NfcV nfcV;

    public NfcBlockReader(NfcV nfcV) {
        this.nfcV = nfcV;
    }

    /** The block count from the tag's system information. */
    public int blockCount() throws IOException {
        byte[] r = transceive(new byte[]{FLAGS, GET_SYSTEM_INFO});
        int info = r[1];
        // flags, info flags, 8-byte UID, then DSFID and AFI when present
        int at = 10 + ((info & INFO_DSFID) != 0 ? 1 : 0) + ((info & INFO_AFI) != 0 ? 1 : 0);
        if ((info & INFO_MEMORY) == 0 || r.length <= at) {
            throw new IOException("Tag gives no memory size");
        }
        return (r[at] & 0xFF) + 1;
    }

    /** The bytes of blocks from..to, both included, as hex text. */
    public String readBlocks(int from, int to) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int block = from; block <= to; block++) {
            byte[] r = transceive(new byte[]{FLAGS, READ_SINGLE_BLOCK, (byte) block});
            out.write(r, 1, r.length - 1);
        }
        return HexUtil.bytesToHex(out.toByteArray());
    }

    private byte[] transceive(byte[] command) throws IOException {
        byte[] r = nfcV.transceive(command);
        if (r == null || r.length < 2 || (r[0] & 0x01) != 0) {
            throw new IOException("Tag refused command " + command[1]);
        }
        return r;
    }
}
