package com.ws.stub;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;
import java.util.Arrays;

/**
 * Stand-in for an ISO 15693 (NfcV) tag, which is hardware: a Robolectric shadow of NfcV, named in
 * src/test/resources/robolectric.properties, so it is in force for every run under Robolectric.
 * It answers the commands that NfcBlockReader sends, get system information (0x2B) and read
 * single block (0x20), from a tag memory of 4-byte blocks that its caller sets. Robolectric's own
 * ShadowBasicTagTechnology, which it extends, lets connect succeed.
 */
@Implements(NfcV.class)
public class NfcTagStandIn extends ShadowBasicTagTechnology {
    private static final int BLOCK = 4;
    private static volatile byte[] memory;

    /** The bytes the tag holds, padded to whole blocks; null when no tag is in the field. */
    public static void setMemory(byte[] bytes) {
        memory = bytes == null ? null : Arrays.copyOf(bytes, (bytes.length + BLOCK - 1) / BLOCK * BLOCK);
    }

    @Implementation
    protected byte[] transceive(byte[] command) throws IOException {
        byte[] m = memory;
        if (m == null) {
            throw new IOException("Tag was lost");
        }
        int blocks = m.length / BLOCK;
        if (command.length >= 2 && command[1] == 0x2B) {
            // flags, info flags (memory size only), 8-byte UID, block count - 1, block size - 1
            byte[] r = new byte[12];
            r[1] = 0x04;
            r[10] = (byte) (blocks - 1);
            r[11] = BLOCK - 1;
            return r;
        }
        if (command.length >= 3 && command[1] == 0x20 && (command[2] & 0xFF) < blocks) {
            byte[] r = new byte[1 + BLOCK];
            System.arraycopy(m, (command[2] & 0xFF) * BLOCK, r, 1, BLOCK);
            return r;
        }
        // error flag, then the error code: block not available, or command not supported
        return new byte[]{1, (byte) (command.length >= 3 && command[1] == 0x20 ? 0x10 : 0x01)};
    }
}
