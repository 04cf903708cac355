package com.ws.up.frame.network.model.device;

import com.ws.up.frame.network.device.DeviceTypes;

/**
 * The light types a control page shows, as device type codes.
 */
public class DevType
{
    /** Colour wheel and colour temperature. */
    public static final int FULL_COLOR = DeviceTypes.Light.RGBCW_LAMP;
    /** Colour wheel only. */
    public static final int ADJUSTABLE = DeviceTypes.Light.RGB_LAMP;
    public static final int COLOR_TEMP = DeviceTypes.Light.CW_LAMP;
    public static final int DIMMABLE = DeviceTypes.Light.DIM_LAMP;
    /** Colour wheel and brightness only. */
    public static final int COLOR_DIMMABLE = DeviceTypes.Light.RGBW_LAMP;

    public static boolean isVariant(int type)
    {
        return type == DeviceTypes.Light.RGBCW_LAMP_2;
    }

    public static int baseTypeOf(int type)
    {
        return isVariant(type) ? FULL_COLOR : type;
    }

    public static boolean hasColorWheel(int type)
    {
        return type == FULL_COLOR || type == ADJUSTABLE || type == COLOR_DIMMABLE;
    }

    /** A plain RGB light has no white light to switch to. */
    public static boolean hasModeSwitch(int type)
    {
        return type == FULL_COLOR || type == COLOR_DIMMABLE;
    }

    /** Only the base light types have presets; variants and other devices have none. */
    public static boolean hasPresets(int type)
    {
        return type == FULL_COLOR || type == ADJUSTABLE || type == COLOR_TEMP || type == COLOR_DIMMABLE;
    }
}
