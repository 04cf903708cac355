package com.ws.up.frame.devices;

import com.ws.up.frame.UniId;
import com.ws.up.frame.network.device.DeviceEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices that were added, and their entries.
 */
public class DeviceRegistry {
    public static class DeviceList extends CopyOnWriteArrayList<Device> {
        public Device findByShortId(int shortId) {
            for (Device d : this) {
                if (d.getAddress() == shortId) {
                    return d;
                }
            }
            return null;
        }
    }

    private final DeviceList devices = new DeviceList();
    private final List<DeviceEntry> entries = new CopyOnWriteArrayList<>();

    /**
     * Keeps the entry, and the device once per id, active.
     */
    public void add(DeviceEntry entry, Device device) {
        entries.add(entry);
        if (getDevice(device.getId()) == null) {
            devices.add(device);
            device.setActive(true);
        }
    }

    public DeviceList getDeviceList() {
        return devices;
    }

    /**
     * The entries of that type that belong to the device with that id.
     */
    public List<DeviceEntry> findEntries(UniId deviceId, int type) {
        List<DeviceEntry> found = new ArrayList<>();
        for (DeviceEntry e : entries) {
            if (e.uniId.equals(deviceId) && e.getType() == type) {
                found.add(e);
            }
        }
        return found;
    }

    public Device getDevice(UniId id) {
        for (Device d : devices) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        return null;
    }
}
