/*
 * Runs VendorManager under Robolectric against the shipped vendor asset, against a cache file, and
 * against the in-memory ApiServer stub that SysConfig.apiRoot is pointed at. Ids built with
 * ShrunkUniId from eight bytes are expected to fall in the asset's production range, while other
 * ids get answers only from server records. Answers pulled from the server arrive later: the first
 * lookup gives null, and the tests wait on a latch or poll before checking the pulled value. Three
 * tests use the manager held by CoreData's single instance, and the other two build their own from
 * an asset path and a cache path.
 */
package com.ws.up.frame.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oe.platform.android.Devices;
import com.oe.platform.android.util.ToastUtil;
import com.ws.stub.ApiServer;
import com.ws.up.config.SysConfig;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.UniId;
import com.ws.utils.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VendorManagerTest {
    static final UniId APP = new UniId("00000000-0000-0000-0000-00000000a001");
    static final UniId PRODUCT = new UniId("00000000-0000-0000-0000-00000000b001");
    static final UniId BRAND = new UniId("00000000-0000-0000-0000-00000000d001");

    /**
     * The manager comes from CoreData's single instance, not a fresh one, so listeners, invalidate
     * and setEnabled here act on that shared manager.
     */
    private final VendorManager vendor = CoreData.getInstance().vendorManager;

    @Test
    public void shippedFileGivesProductConfigBrandAndApp() {
        UniId device = Devices.idOf(0x20);
        // The tests build such ids differing only in the last byte, and getProduct gives PRODUCT
        // for this one, unlike the Devices.idOf id above.
        UniId inRange = new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0x10, 0x20}).toUniId();
        assertEquals(PRODUCT, vendor.getProduct(inRange).id);
        VendorStore.Config config = vendor.getConfig(inRange, true);
        assertEquals("RGBCW lamp", config.getName());
        assertEquals(0x1001, config.getType());
        assertEquals("Winkee", vendor.getBrand(APP, BRAND).name);
        assertEquals("Winkee", CoreData.getInstance().brands.get(BRAND, 1).name);
        assertEquals(APP, vendor.getApp().appId);
        assertNull(vendor.getProduct(device));
    }

    @Test
    public void pulledRecordAnswersLaterWithItsListenerTold() throws Exception {
        ApiServer server = new ApiServer();
        SysConfig.apiRoot = server.start();
        UniId device = new UniId(5, 5);
        server.putVendor("record", device.toString(), new JSONObject().put("appId", APP.toString())
                .put("productId", PRODUCT.toString()).put("version", 1).put("name", "Hall lamp"));
        UniId product = new UniId(6, 1), brand = new UniId(6, 2);
        server.putVendor("product", product.toString(), new JSONObject().put("id", product.toString())
                .put("appId", APP.toString()).put("version", 1).put("type", 4097));
        server.putVendor("brand", brand.toString(), new JSONObject().put("id", brand.toString())
                .put("appId", APP.toString()).put("version", 1));
        // Three loads are awaited: the product, the brand and the device's config.
        CountDownLatch heard = new CountDownLatch(3);
        // Listener calls are awaited on a latch, so they are collected in a thread-safe list that
        // is read only after the latch opens.
        List<UniId> appsTold = new CopyOnWriteArrayList<>();
        vendor.callbacks.add(new VendorManager.Listener() {
            public void onChanged() {}
            public void onAppLoaded(UniId appId, VendorStore.AppConfig app) {}
            public void onProductLoaded(UniId appId, VendorStore.Product p) {
                if (p.id.equals(product)) { appsTold.add(appId); heard.countDown(); }
            }
            public void onBrandLoaded(UniId appId, VendorStore.Brand b) {
                if (b.id.equals(brand)) { appsTold.add(appId); heard.countDown(); }
            }
            public void onConfigLoaded(UniId vuid, VendorStore.Config config) {
                if (vuid.equals(device)) heard.countDown();
            }
        });
        // Nothing is cached yet, so this gives null; the latch reaches zero only once the pulled
        // config is stored and its listener is told.
        assertNull(vendor.getConfig(device, true));
        // a pulled product and brand tell the listeners the app they belong to
        assertNull(vendor.getProductOf(APP, product));
        assertNull(vendor.getBrand(APP, brand));
        assertTrue(heard.await(10, TimeUnit.SECONDS));
        // Both callbacks report APP, the appId in the product's and brand's server records, one
        // entry per callback.
        assertEquals(Arrays.asList(APP, APP), appsTold);
        assertEquals("Hall lamp", vendor.getConfig(device, true).getName());

        // without its record the device has no config: its id is in no production range
        vendor.invalidate(device, false);
        // Once invalidate has dropped the record, this lookup with false answers null even though
        // the server still holds it.
        assertNull(vendor.getConfig(device, false));
        server.stop();
    }

    @Test
    public void anExpiredFilePullsTheRunConfig() throws Exception {
        ApiServer server = new ApiServer();
        SysConfig.apiRoot = server.start();
        String asset = new String(FileUtil.readAsset(CoreData.VENDOR_ASSET), "UTF-8");
        // The served run config is the asset with only the product name changed, so "Pulled lamp"
        // can come only from the server.
        server.setRunConfig(asset.replace("RGBCW lamp", "Pulled lamp"));
        VendorManager stale = new VendorManager(CoreData.VENDOR_ASSET, new File(ToastUtil.getContext().getFilesDir(), "pulled.json").getPath());
        stale.setEnabled(true);
        UniId inRange = new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0x10, 0x03}).toUniId();
        // Polls at most 100 times, 100 ms apart (about 10 seconds), running Devices.idle each
        // round, until the pulled name shows.
        for (int i = 0; i < 100 && !"Pulled lamp".equals(stale.getProduct(inRange).name); i++) {
            Thread.sleep(100);
            Devices.idle();
        }
        assertEquals("Pulled lamp", stale.getProduct(inRange).name);
        server.stop();
    }

    @Test
    public void forcedInvalidateDropsTheBrandAndDisabledAnswersNothing() {
        UniId inRange = new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0x10, 0x01}).toUniId();
        // Invalidating with false leaves the brand in CoreData's store; with true the brand is
        // removed too.
        vendor.invalidate(inRange, false);
        assertNotNull(CoreData.getInstance().brands.get(BRAND, 1));
        vendor.invalidate(inRange, true);
        assertNull(CoreData.getInstance().brands.get(BRAND, 1));

        // Once disabled, the manager answers null even for an in-range id, yet hasConfig still
        // gives true for an id nothing holds.
        vendor.setEnabled(false);
        assertNull(vendor.getConfig(inRange, true));
        assertNull(vendor.getProduct(inRange));
        assertTrue(vendor.hasConfig(new UniId(9, 9)));
    }

    @Test
    public void cacheFileWinsAndABrokenOneFallsBack() throws Exception {
        String cache = new File(ToastUtil.getContext().getFilesDir(), "other_cache.json").getPath();
        String asset = new String(FileUtil.readAsset(CoreData.VENDOR_ASSET), "UTF-8");
        // The cache copy differs from the asset in the product name and app id text, so the name
        // shows which file was read.
        FileUtil.write(cache, asset.replace("a001", "a002").replace("RGBCW lamp", "Cached lamp"), true);
        VendorManager cached = new VendorManager(CoreData.VENDOR_ASSET, cache);
        cached.setEnabled(true);
        UniId inRange = new UniId.ShrunkUniId(new byte[]{1, 0, 0, 0, 0, 0, 0x10, 0x02}).toUniId();
        assertEquals("Cached lamp", cached.getProduct(inRange).name);

        FileUtil.write(cache, "{broken", true);
        // Enabling again rereads: the broken cache is passed over and the shipped asset's name
        // comes back.
        cached.setEnabled(true);
        assertEquals("RGBCW lamp", cached.getProduct(inRange).name);

        VendorManager none = new VendorManager("missing.json", cache);
        try {
            none.setEnabled(true);
            // AssertionError is not caught by the IllegalArgumentException clause, so the test
            // fails if setEnabled returns normally.
            throw new AssertionError("loaded from nothing");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().startsWith("Cannot load vendor config"));
        }
    }
}
