/*
 * Holds the type code used for the IR controller.
 */
package com.ws.up.frame.network.device;

public class DeviceInfo
{
    public static class Types
    {
        /** The IR controller. */
        public static final int UNIVERSAL_REMOTE = 30720;
    }
}
