/*
 * A lazily built singleton tied to the context ToastUtil holds, so ToastUtil.init must run first.
 * Building it reads or creates a stored local network id, adds that network with the admin role
 * and makes it current, and points the vendor manager at the bundled asset and a cache file in the
 * app's files directory.
 */
package com.ws.up.frame;

import android.content.Context;

import com.oe.platform.android.util.ToastUtil;
import com.ws.oem.OemRegistry;
import com.ws.up.frame.devices.DeviceRegistry;
import com.ws.up.frame.network.DeviceDiscovery;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.up.frame.network.NetworkCenter;
import com.ws.up.frame.network.Networks;
import com.ws.up.frame.network.ScanManager;
import com.ws.up.frame.vendor.VendorManager;
import com.ws.up.frame.vendor.VendorStore;

import java.io.File;
import java.util.UUID;

/**
 * The app's data, built on first use for the running app: the account, the networks (a new
 * install has one local network, where the local user is admin), the devices, discovery and the
 * vendor data.
 */
public class CoreData {
    public static final String VENDOR_ASSET = "vendor_config.json";
    public static final String VENDOR_CACHE = "vendor_config_cache.json";

    private static CoreData instance;

    private final Context context;
    public final Account account = new Account();
    public final Networks networks = new Networks();
    public final NetworkCenter networkCenter = new NetworkCenter();
    public final DeviceRegistry deviceData = new DeviceRegistry();
    public final DeviceDiscovery discovery = new DeviceDiscovery();
    public final ScanManager scanManager = new ScanManager();
    public final VendorStore.BrandTable brands = VendorStore.BRANDS;
    public final OemRegistry oemRegistry = new OemRegistry();
    public final VendorManager vendorManager;

    public static synchronized CoreData getInstance() {
        Context context = ToastUtil.getContext();
        // When ToastUtil holds a different context, the whole instance is replaced, with a fresh
        // account, fresh networks and fresh devices.
        if (instance == null || instance.context != context) {
            instance = new CoreData(context);
        }
        return instance;
    }

    private CoreData(Context context) {
        this.context = context;
        // The id is stored under core/localNetId, so the local network keeps one id across
        // launches; only the first build creates a random one.
        String localNetId = ToastUtil.getPref("core", "localNetId", null);
        if (localNetId == null) {
            localNetId = UUID.randomUUID().toString();
            ToastUtil.putPref("core", "localNetId", localNetId);
        }
        GlobalNetwork local = new GlobalNetwork(new UniId(localNetId), GlobalNetwork.ROLE_ADMIN);
        networks.add(local);
        networkCenter.setCurrent(local);
        // The cache sits in the app's own files directory, so each install has its own copy.
        vendorManager = new VendorManager(VENDOR_ASSET, new File(context.getFilesDir(), VENDOR_CACHE).getPath());
        vendorManager.setEnabled(true);
    }

    public GlobalNetwork currentNetwork() {
        return networkCenter.getCurrent();
    }
}
