/*
 * Looks the short id up in the device list, then asks the current network for that device's entry,
 * and renders its details as a text page.
 */
package com.oe.platform.android.styles.sim;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.oe.platform.android.base.BaseFragment2;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.devices.Device;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.device.DeviceEntry;

/** Shows the name, id and type of the device with the "shortId" argument. */
public class DeviceDetailFragment extends BaseFragment2 {
    @Override
    protected LinearLayout createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int shortId = getArguments() != null ? getArguments().getInt("shortId", 0) : 0;
        Device device = CoreData.getInstance().deviceData.getDeviceList().findByShortId(shortId);
        GlobalNetwork network = getNetwork();
        DeviceEntry entry = device == null || network == null ? null : network.findDevice(device.getId());
        // Reached when the short id has no device, there is no current network, or the network
        // holds no entry; shortId 7 then shows just "Short id 7".
        if (entry == null) {
            return createTextPage(inflater, "Short id " + shortId);
        }
        return createTextPage(inflater, entry.name, entry.uniId.toString(), "Type " + entry.getType());
    }
}
