/*
 * Holds one OEM string for the whole process; it is null until setOem runs.
 */
package com.ws.oem;

public class OemConfig {
    private static String oem;

    public static void setOem(String oemConfig) {
        oem = oemConfig;
    }

    public static String getOem() {
        return oem;
    }
}
