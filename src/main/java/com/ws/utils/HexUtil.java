/*
 * Converts between byte arrays and hex text, two characters per byte with the high nibble first;
 * parsing reports bad input either as null or as an exception.
 */
package com.ws.utils;

public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Null for an odd count or a character that is not a hex digit.
     */
    public static byte[] hexToBytes(char[] hex) {
        if (hex.length % 2 != 0) {
            return null;
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex[2 * i], 16);
            int lo = Character.digit(hex[2 * i + 1], 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            // Example: "1f" gives hi 1 and lo 15, so (1 << 4) | 15 = 31; Character.digit also
            // takes lowercase digits.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Like hexToBytes, but throws on bad input.
     */
    public static byte[] decodeHex(char[] hex) {
        byte[] out = hexToBytes(hex);
        if (out == null) {
            throw new IllegalArgumentException("Not hex: " + new String(hex));
        }
        return out;
    }

    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask after the shift drops sign extension: byte -1 shifts to -1, masks to 15,
            // and both digits come out as 'F'.
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }
}
