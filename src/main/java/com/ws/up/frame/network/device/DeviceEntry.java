package com.ws.up.frame.network.device;

import com.ws.up.frame.UniId;

/**
 * A device as a network knows it: uniId is the device it belongs to, id its own id (the same for
 * a whole device), with its type and name.
 */
public class DeviceEntry
{
    public String name;
    public UniId uniId;
    public UniId id;
    private final int type;

    public DeviceEntry(UniId uniId, UniId id, int type, String name)
    {
        this.uniId = uniId;
        this.id = id;
        this.type = type;
        this.name = name;
    }

    public int getType()
    {
        return type;
    }

    /** Ready once it has a valid id and a known type. */
    public boolean isReady()
    {
        return id != null && id.isValid() && type != 0;
    }
}
