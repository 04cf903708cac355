/*
 * Groups device type codes into families by their high byte. Each family class lists its codes,
 * and some classes add tests on a raw code. Each family test shifts the code right by eight bits,
 * so it accepts every code in that family, listed or not. Panel, Hub and Curtain have no family
 * test.
 */
package com.ws.up.frame.network.device;

/**
 * Device type codes: the high byte is the family. The raw codes 30720 (IR controller), 30721 (RGB
 * socket), 30722 (environment sensor) and 22528 (passthrough) stand outside these families.
 */
public class DeviceTypes
{
    public static class Light
    {
        public static final int RGBCW_LAMP = 0x1001;
        public static final int RGBW_LAMP = 0x1002;
        public static final int RGB_LAMP = 0x1003;
        public static final int CW_LAMP = 0x1004;
        public static final int DIM_LAMP = 0x1005;
        /** A later model of the RGBCW lamp. */
        public static final int RGBCW_LAMP_2 = 0x1011;

        public static boolean isLight(int type)
        {
            // For example, 0x1011 >> 8 is 0x10, so the later RGBCW model counts as a light, while
            // 0x2001 gives 0x20 and does not.
            return (type >> 8) == 0x10;
        }
    }

    public static class Power
    {
        public static final int SMART_PLUG = 0x2001;
        public static final int POWER_STRIP_1 = 0x2011;
        public static final int POWER_STRIP_2 = 0x2012;
        public static final int POWER_STRIP_3 = 0x2013;
        public static final int SMART_SWITCH_1 = 0x2021;
        public static final int SMART_SWITCH_2 = 0x2022;
        public static final int SMART_SWITCH_3 = 0x2023;
        public static final int SMART_SWITCH_4 = 0x2024;
        public static final int SMART_SWITCH_5 = 0x2025;
        public static final int SMART_SWITCH_6 = 0x2026;
        public static final int SMART_SWITCH_7 = 0x2027;
        public static final int SMART_SWITCH_8 = 0x2028;
        public static final int RELAY_1 = 0x2031;
        public static final int RELAY_2 = 0x2032;

        public static boolean isPowerDevice(int type)
        {
            // The relays, 0x2031 and 0x2032, also give 0x20, so they pass this test as well as
            // isRelay.
            return (type >> 8) == 0x20;
        }

        public static boolean isRelay(int type)
        {
            return type == RELAY_1 || type == RELAY_2;
        }
    }

    public static class Sensor
    {
        public static final int ENV_SENSOR = 0x3001;
        public static final int MOTION_SENSOR = 0x3002;
        public static final int DOOR_SENSOR = 0x3003;
        public static final int TRIGGER_SENSOR_1 = 0x3011;
        public static final int TRIGGER_SENSOR_2 = 0x3012;
        public static final int TRIGGER_SENSOR_3 = 0x3013;
        public static final int TRIGGER_SENSOR_4 = 0x3014;

        public static boolean isSensor(int type)
        {
            // 0x3011 >> 8 is 0x30, so each trigger sensor counts, just like the environment,
            // motion and door sensors.
            return (type >> 8) == 0x30;
        }
    }

    public static class Panel
    {
        public static final int CONTROL_PANEL_1 = 0x4001;
        public static final int CONTROL_PANEL_2 = 0x4002;
        public static final int CONTROL_PANEL_3 = 0x4003;
        public static final int REMOTE_1 = 0x4011;
        public static final int REMOTE_2 = 0x4012;

        public static boolean isRemote(int type)
        {
            // Only the two listed remotes match; the control panels in the same 0x40 family do
            // not.
            return type == REMOTE_1 || type == REMOTE_2;
        }
    }

    public static class Hub
    {
        public static final int GATEWAY = 0x5001;
        public static final int AUTH_PANEL_1 = 0x5011;
        public static final int AUTH_PANEL_2 = 0x5012;
    }

    public static class Curtain
    {
        public static final int CURTAIN = 0x6001;
    }
}
