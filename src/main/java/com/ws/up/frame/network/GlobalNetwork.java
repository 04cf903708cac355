/*
 * Holds one network's id, the user's role in it, and its device entries. The entries sit in a
 * copy-on-write list, so iteration works on a snapshot while entries are added, and the role
 * string alone decides admin rights.
 */
package com.ws.up.frame.network;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.DeviceEntry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A network the user is in, with the user's role and the devices added to it.
 */
public class GlobalNetwork
{
    public static final String ROLE_ADMIN = "network.user.role.admin";

    private final UniId netId;
    private final String role;
    private final List<DeviceEntry> devices = new CopyOnWriteArrayList<>();

    public GlobalNetwork(UniId netId, String role)
    {
        this.netId = netId;
        this.role = role;
    }

    public UniId getNetId()
    {
        return netId;
    }

    public String getRole()
    {
        return role;
    }

    public boolean isAdmin()
    {
        // Comparing from the constant side makes a null role give false instead of throwing.
        return ROLE_ADMIN.equals(role);
    }

    public void addDevice(DeviceEntry entry)
    {
        devices.add(entry);
    }

    public DeviceEntry findDevice(UniId id)
    {
        for (DeviceEntry e : devices)
        {
            // Matches on uniId, the owning device, so when one device has several entries the
            // first one added is returned; no match gives null.
            if (e.uniId.equals(id))
            {
                return e;
            }
        }
        return null;
    }
}
