/*
 * Wraps a device's vendor configuration and its network entry, either of which may be null, and
 * answers queries by preferring the configuration and falling back to the entry. Device id,
 * product and brand come only from the configuration. The brand is looked up in the shared
 * CoreData brand store by brand id and product type.
 */
package com.ws.up.frame.devices;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.vendor.VendorStore.Brand;
import com.ws.up.frame.vendor.VendorStore.Config;
import com.ws.up.frame.vendor.VendorStore.Product;
import com.ws.up.frame.network.device.DeviceEntry;

public class NetworkDevice
{
    private Config config = null;
    private DeviceEntry entry = null;
    
    public NetworkDevice(Config config, DeviceEntry entry)
    {
        this.entry = entry;
        this.config = config;
    }
    
    /**
     * Returns -1 when both sources are null.
     */
    public int getType()
    {
        if (config != null)
        {
            return config.getType();
        }
        else if (entry != null)
        {
            return entry.getType();
        }
        return -1;
    }
    
    /**
     * Ready only if at least one source exists and every present source reports ready; a missing
     * source counts as ready. For example, a null config with a ready entry gives true, and both
     * null gives false.
     */
    public boolean isReady()
    {
        if (config != null || entry != null)
        {
            if (config == null || config.isReady())
            {
                if (entry == null || entry.isReady())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public String getDeviceId()
    {
        return config != null ? config.getDeviceId() : null;
    }
    
    public String getName()
    {
        if (config != null)
        {
            return config.getName();
        }
        else if (entry != null)
        {
            return entry.name;
        }
        return null;
    }
    
    public Product getProduct()
    {
        return (config != null) ? config.product : null;
    }
    
    public Brand getBrand()
    {
        // Needs both brandId and product type from the config, because the brand store is keyed by
        // the pair.
        return (config == null) ? null : CoreData.getInstance().brands.get(config.brandId, config.getProductType());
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
