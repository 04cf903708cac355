/*
 * Fans each device found by a scan out to the registered listeners: found calls onDeviceFound on
 * every listener through dispatch. Listener is a class with an empty callback, so a subclass
 * overrides only what it needs.
 */
package com.ws.up.frame.network;

import com.ws.up.base.comm.link.LinkInfo;
import com.ws.up.frame.network.device.DeviceEntry;
import com.ws.utils.Listeners;

/**
 * Tells its listeners of each device that a scan finds.
 */
public class DeviceDiscovery
{
    public static class Listener
    {
        public void onDeviceFound(DeviceEntry entry, LinkInfo info)
        {
        }
    }

    private final Listeners<Listener> listeners = new Listeners<>();

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    public void found(DeviceEntry entry, LinkInfo info)
    {
        listeners.dispatch(l -> l.onDeviceFound(entry, info));
    }
}
