package com.ws.up.frame.devices;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.vendor.VendorStore.Brand;
import com.ws.up.frame.vendor.VendorStore.Config;
import com.ws.up.frame.vendor.VendorStore.Product;
import com.ws.up.frame.network.device.DeviceEntry;

/**
 * Wraps an optional vendor Config and an optional DeviceEntry. Either may be null, and the Config
 * is preferred wherever both could answer.
 */
public class NetworkDevice
{
    private Config device = null;
    private DeviceEntry network = null;
    
    public NetworkDevice(Config dc, DeviceEntry ne)
    {
        network = ne;
        device = dc;
    }
    
    public int getType()
    {
        if (device != null)
        {
            // Config wins over the network entry; -1 is returned only when both are null.
            return device.getType();
        }
        else if (network != null)
        {
            return network.getType();
        }
        return -1;
    }
    
    public boolean isReady()
    {
        // Ready needs at least one side present, and every present side must itself be ready.
        if (device != null || network != null)
        {
            if (device == null || device.isReady())
            {
                if (network == null || network.isReady())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getDeviceId()
    {
        return device != null ? device.getDeviceId() : null;
    }
    
    public String getName()
    {
        if (device != null)
        {
            return device.getName();
        }
        else if (network != null)
        {
            // Used only when no Config is present.
            return network.name;
        }
        return null;
    }
    
    public Product getInfo()
    {
        return (device != null) ? device.product : null;
    }
    
    public Brand getSession()
    {
        // No Config means no brand lookup, so the result is null.
        return (device == null) ? null : CoreData.getInstance().brands.get(device.brandId, device.getProductType());
    }
    
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{ t: ").append(getType());
        sb.append(", isR: ").append(isReady());
        sb.append(", iu: ").append(getDeviceId());
        sb.append(" }");
        return sb.toString();
    }
}
