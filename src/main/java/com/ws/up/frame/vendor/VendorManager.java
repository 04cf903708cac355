/*
 * Caches a vendor's app settings, products, brands, serial-number production ranges and per-device
 * pull records, and answers lookups for them while refreshing from a server in the background.
 * Nothing loads until setEnabled(true); load then applies the cache file, or the asset file if
 * that fails, through applyConfigJson, which rebuilds the store and the in-memory fallback maps.
 * Getters return what is held at once, and when the store's timestamps call an entry stale they
 * start an asynchronous pull. The reply updates the store and reaches registered listeners only
 * when the version differs. While disabled, most getters return null, hasConfig returns true, and
 * every pull reports DISABLED to its callback.
 */
package com.ws.up.frame.vendor;

import com.ws.up.frame.UniId;
import com.ws.up.frame.Errors;
import com.ws.up.frame.PullStatus;
import com.ws.utils.Util;
import com.ws.utils.FileUtil;
import com.ws.utils.Listeners;
import com.ws.utils.Pair;
import com.ws.utils.Worker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorManager {
    private static final String TAG = "VendorManager";

    // serial number ranges, ordered by range start
    protected TreeMap<Pair<Long, Long>, VendorStore.ProductionGroup> productionRanges = new TreeMap<>(VendorManager::compareRanges);
    /**
     * Fallback products from the last applied config file, keyed by product id alone; getProductOf
     * reads it only when the store has no entry for that app and id.
     */
    protected Map<UniId, VendorStore.Product> products = new HashMap<>();
    protected Map<UniId, VendorStore.PullRecord> pulls = new HashMap<>();
    /**
     * Fallback brands from the last applied config file, read by getBrand only when the store has
     * none.
     */
    protected Map<UniId, VendorStore.Brand> brands = new HashMap<>();
    private VendorStore.AppConfig app = null;
    /**
     * Taken from the applied config's lastUpdateUtc field; applyConfigJson writes only entries
     * whose stored update time is not newer, and refreshIfStale uses it to decide on a run-config
     * pull.
     */
    protected long lastUpdateUtc = 0;
    private boolean enabled = false;
    private VendorStore store = null;
    public Listeners<Listener> callbacks = new Listeners<>();
    /**
     * Its loader is loadConfig, so each entry the cache loads comes from a pull record or product
     * and may start pullConfig; getConfig and invalidate remove entries to force a reload.
     */
    protected Util.TimedCache<UniId, VendorStore.Config> configCache = new Util.TimedCache<>(120 * 1000, 3000, 300, this::loadConfig);
    /**
     * refreshIfStale skips its pull while this reports throttled, and onRefreshFailed releases it
     * when that pull returns.
     */
    Util.Throttle refreshThrottle = new Util.Throttle(60L * 1000);
    private String cacheFilePath;
    private String assetFilePath;

    /**
     * Registered through callbacks. onChanged follows each setEnabled, and onAppLoaded arrives 3 s
     * after each applied config. The other three methods fire only when a pulled item is new or
     * has a different version.
     */
    public interface Listener {
        void onChanged();

        void onAppLoaded(UniId appId, VendorStore.AppConfig app);

        void onProductLoaded(UniId appId, VendorStore.Product product);

        void onBrandLoaded(UniId appId, VendorStore.Brand brand);

        void onConfigLoaded(UniId appId, VendorStore.Config config);
    }

    public VendorManager(String assetFilePath, String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
        this.assetFilePath = assetFilePath;
        // enabled is still false here, so load returns at once; the files are first read when
        // setEnabled(true) is called.
        load();
    }

    public boolean hasConfig(UniId vuid) {
        // Disabled counts as having a config, so callers need not wait for one; when enabled, the
        // lookup goes through the cache without forcing a refresh.
        if (! enabled) {
            return true;
        }
        return getConfig(vuid, false) != null;
    }

    protected VendorStore.Config getConfigFromPull(UniId vuid) {
        // The record's product is looked up by the record's app and product id and may be null. A
        // JSON error yields null, so loadConfig falls back to buildConfigFromProduct.
        VendorStore.PullRecord pull = store.pulls.get(vuid);
        VendorStore.Product pullProduct = pull == null ? null : store.products.get(pull.appId, pull.productId);
        try {
            return pull == null ? null : new VendorStore.Config(vuid, pull, pullProduct);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public VendorStore.Product getProductOf(UniId appId, UniId productId) {
        if (! enabled) {
            return null;
        }
        // The store is tried first, then the map from the config file. A stale timestamp starts an
        // asynchronous pull keyed by productId, but the value held now is returned; a changed
        // product reaches listeners through onProductLoaded.
        VendorStore.Product p = store.products.get(appId, productId);
        if (p == null) {
            p = products.get(productId);
        }
        if (store.timestamps.isStale(productId)) {
            pullProduct(appId, productId, null);
        }
        return p;
    }

    protected VendorStore.Config buildConfigFromProduct(UniId vuid) {
        // The config has no pull record, only the product getProduct finds through a pull record
        // or production range; null when no product is found or its JSON fails.
        VendorStore.Product product = getProduct(vuid);
        try {
            return product != null ? new VendorStore.Config(vuid, null, product) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public VendorStore.Config getConfig(final UniId vuid, boolean canFetch) {
        if (! enabled) {
            return null;
        }
        // Allows at most one forced refresh per device every 3000 ms: it marks the check time and
        // expires the store timestamp so loadConfig sees the device as stale. A cached entry older
        // than 10 s is also dropped so the get below reloads it. Example: last check 5 s ago,
        // entry 12 s old → entry removed, loadConfig runs and pulls; entry 4 s old → the cached
        // value is returned.
        if (canFetch && store.timestamps.sinceChecked(vuid) > 3000) {
            store.timestamps.markChecked(vuid);
            store.timestamps.expire(vuid);
            if (configCache.age(vuid) > 10000) {
                configCache.remove(vuid);
            }
        }
        return configCache.get(vuid);
    }

    /**
     * Returns a config from the pull record, else from the product, at once even when a pull is
     * started; the pulled result arrives later through onConfigLoaded, not as this return value.
     */
    private VendorStore.Config loadConfig(UniId key, VendorStore.Config pastConfig, long lastAccessMs) {
        VendorStore.Config config = getConfigFromPull(key);
        if (config == null) {
            config = buildConfigFromProduct(key);
        }
        // An unassigned serial re-pulls once more than 15 s have passed since its last pull, an
        // assigned one only when the store marks it stale, and a missing config starts a pull in
        // any case.
        boolean canUsePull = !key.getSerial().isAssigned();
        if (config == null || (canUsePull ? store.timestamps.sincePulled(key) > 15 * 1000 : store.timestamps.isStale(key))) {
            pullConfig(key, null);
        }
        return config;
    }

    public void setEnabled(boolean enabled) {
        // Disabling leaves the store and maps in place; the getters stop using them because each
        // checks enabled. If load throws while enabling, onChanged is not dispatched.
        this.enabled = enabled;
        load();
        callbacks.dispatch(Listener::onChanged);
    }

    public void invalidate(UniId vuid, boolean force) {
        if (! enabled) {
            return;
        }
        // This lookup goes through the cache and may itself run loadConfig. Without a config only
        // the cache entry is dropped below.
        VendorStore.Config config = getConfig(vuid, false);
        if (config != null) {
            store.pulls.remove(vuid);
            store.timestamps.touch(vuid);
            // force also drops the config's product, that product's brand and the brand the config
            // names, touching each timestamp.
            if (force && config.product != null) {
                store.products.remove(config.product.appId, config.product.id);
                store.timestamps.touch(config.product.id);
                if (config.product.brandId != null) {
                    store.brands.remove(config.appId, config.product.brandId);
                    store.timestamps.touch(config.product.brandId);
                }
            }
            if (force && config.getBrandId() != null) {
                store.brands.remove(config.appId, config.getBrandId());
                store.timestamps.touch(config.getBrandId());
            }
        }
        // Removed in every case, so the next getConfig runs loadConfig again.
        configCache.remove(vuid);
    }

    public VendorStore.AppConfig getApp() {
        return enabled ? app : null;
    }

    public VendorStore.Brand getBrand(UniId appId, UniId brandId) {
        if (! enabled) {
            return null;
        }
        // The store is tried first, then the map from the config file. Marking the check time
        // before pulling, with the 3000 ms spacing, limits a stale brand to one request per 3 s.
        VendorStore.Brand b = store.brands.get(appId, brandId);
        if (b == null) {
            b = brands.get(brandId);
        }
        if (store.timestamps.sinceChecked(brandId) > 3000 && store.timestamps.isStale(brandId)) {
            store.timestamps.markChecked(brandId);
            pullBrand(appId, brandId, null);
        }
        return b;
    }

    public VendorStore.Product getProduct(UniId vuid) {
        if (! enabled) {
            return null;
        }
        // A pull record's product wins; otherwise the serial number's production range names the
        // product. Both lookups go through getProductOf and can start a product pull.
        VendorStore.PullRecord pull = store.pulls.get(vuid);
        VendorStore.Product product = pull != null ? getProductOf(pull.appId, pull.productId) : null;
        if (product == null) {
            VendorStore.ProductionGroup pg = findProductionRange(vuid);
            product = pg != null ? getProductOf(pg.appId, pg.productId) : null;
        }
        return product;
    }

    void load() {
        if (! enabled) {
            return;
        }
        // The cache file comes first, so a previously pulled run config outranks the bundled
        // asset. After either loads, a run-config pull starts if its lastUpdateUtc has expired; if
        // neither parses, the exception below is thrown.
        if (loadConfigFile(cacheFilePath, false)) {
            refreshIfStale();
        }
        else if (loadConfigFile(assetFilePath, true)) {
            refreshIfStale();
        }
        else {
            throw new IllegalArgumentException("Cannot load vendor config from none of the files: [" + assetFilePath + ", " + cacheFilePath + "]");
        }
    }

    private boolean loadConfigFile(String filePath, boolean isAsset) {
        // A missing file or bad JSON gives false, so load moves on to the next source.
        byte[] json = isAsset ? FileUtil.readAsset(filePath) : FileUtil.read(filePath);
        return json != null && applyConfigJson(new String(json));
    }

    private static int compareRanges(Pair<Long, Long> o1, Pair<Long, Long> o2) {
        // Compares starts only: (100,199) and (100,150) count as equal keys.
        return o1.first.equals(o2.first) ? 0 : (o1.first > o2.first ? 1 : -1);
    }

    private boolean applyConfigJson(String json) {
        if (json == null) {
            return false;
        }
        try {
            JSONObject jo = new JSONObject(json);
            // getJSONObject, getLong and getJSONArray throw on a missing field, so an absent app,
            // lastUpdateUtc or array makes the call return false. Fields assigned before that
            // point keep their new values.
            app = new VendorStore.AppConfig(jo.getJSONObject("app"));
            // The broadcast reads app when it runs 3 s later, so listeners get whatever config is
            // current then.
            Worker.get().postDelayed(this::broadcastAppUpdate, 3000);
            // app id changed: close the previous store
            if (store != null && ! store.appId.equals(app.appId)) {
                store.close();
            }
            lastUpdateUtc = jo.getLong("lastUpdateUtc");
            // A new store object is made for the app on each apply, and the entries below are
            // written into it.
            store = new VendorStore(app.appId);
            // The file wins only where the stored update time is not newer. Example: stored 500,
            // file 400 → entry skipped and the store's copy stays; stored 400, file 400 →
            // overwritten. Products and brands follow the same rule.
            if (store.timestamps.getUpdateUtc(app.id) <= lastUpdateUtc) {
                store.apps.put(app.appId, app.id, app);
                store.timestamps.setUpdateUtc(app.id, lastUpdateUtc);
            }
            JSONArray ar = jo.getJSONArray("products");
            // Rebuilt with only the products that pass the time check, so a product that is newer
            // in the store than in the file is absent here and found through the store instead.
            products.clear();
            for (int i = 0; i < ar.length(); i++) {
                JSONObject p = ar.getJSONObject(i);
                VendorStore.Product np = new VendorStore.Product(p);
                if (store.timestamps.getUpdateUtc(np.id) <= lastUpdateUtc) {
                    products.put(np.id, np);
                    store.timestamps.setUpdateUtc(np.id, lastUpdateUtc);
                    store.products.put(np.appId, np.id, np);
                }
            }
            ar = jo.getJSONArray("brands");
            brands.clear();
            for (int i = 0; i < ar.length(); i++) {
                JSONObject p = ar.getJSONObject(i);
                VendorStore.Brand nb = new VendorStore.Brand(p);
                if (store.timestamps.getUpdateUtc(nb.id) <= lastUpdateUtc) {
                    brands.put(nb.id, nb);
                    store.timestamps.setUpdateUtc(nb.id, lastUpdateUtc);
                    store.brands.put(nb.appId, nb.id, nb);
                }
            }
            ar = jo.getJSONArray("productions");
            // Each range of a group becomes its own key pointing at the same group object.
            productionRanges.clear();
            for (int i = 0; i < ar.length(); i++) {
                JSONObject p = ar.getJSONObject(i);
                VendorStore.ProductionGroup pg = new VendorStore.ProductionGroup(p);
                for (int j = 0; j < pg.ranges.size(); j++) {
                    VendorStore.ProductionGroup.Range r = pg.ranges.get(j);
                    productionRanges.put(new Pair<>(r.from, r.to), pg);
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    private VendorStore.ProductionGroup findProductionRange(UniId vuid) {
        long vuidSn = vuid.getSerial().getNumber();
        // floorKey finds the range with the greatest start not above the serial, and the end check
        // rejects gaps. Example: ranges 100–199 and 300–399, serial 250 → floor is 100–199, 199 <
        // 250 → null; serial 150 → that range's group.
        Pair<Long, Long> lower = productionRanges.floorKey(new Pair<>(vuidSn, vuidSn));
        return lower != null && lower.first <= vuidSn && lower.second >= vuidSn ? productionRanges.get(lower) : null;
    }

    private void onRefreshFailed(int status, String message) {
        // Called for every result of the refresh pull, OK included, so the throttle is freed
        // whenever that pull ends.
        refreshThrottle.release();
    }

    private void refreshIfStale() {
        // Expired means a different calendar day or more than 24 h old, and no pull starts while
        // the throttle reports throttled.
        if (isExpired(lastUpdateUtc)) {
            if (refreshThrottle.isThrottled()) {
                return;
            }
            pullRunConfig(app.appId, app.id, this::onRefreshFailed);
        }
    }

    private void refreshAll() {
        // Unthrottled run-config pull, posted by pullConfig after a device's first pull record for
        // the current app.
        pullRunConfig(app.appId, app.id, null);
    }

    /**
     * No-op callbacks that the pull methods use when a caller passes null.
     */
    static private void ignoreResult(int status, String message) {
    }
    static private void ignoreProductResult(int status, String message, VendorStore.Product product) {
    }
    static private void ignoreBrandResult(int status, String message, VendorStore.Brand brand) {
    }
    static private void ignoreConfigResult(int status, String message, VendorStore.Config config) {
    }

    /**
     * A null callback becomes a no-op. Only an OK status reaches the reply handling; any other
     * status goes to the callback as it is.
     */
    private void pullRunConfig(UniId appId, UniId clientId, PullStatus.RunConfigCallback f) {
        if (f == null) {
            f = VendorManager::ignoreResult;
        }
        if (! enabled) {
            f.Ret(PullStatus.DISABLED, "Not enabled vendor manager pull anything...");
            return;
        }
        store.timestamps.touch(clientId);
        final PullStatus.RunConfigCallback callback = f;
        new VendorApi.AppApi.RunConfigRequest(appId, clientId).send((status, errMsg, reply, data) -> {
            // The runConfig string is written to the cache file before it is applied, so the next
            // load prefers it over the asset; applyConfigJson then rebuilds the store and maps and
            // schedules the app broadcast.
            int code = status == PullStatus.OK ? Errors.Code.OK : Errors.Code.FAILED;
            if (code == Errors.Code.OK) {
                JSONObject appConfig = data.json();
                String configJson = appConfig.optString("runConfig", null);
                if (configJson == null) {
                    callback.Ret(PullStatus.BAD_REPLY, "Server reply not exist AppRunConfig.");
                    return;
                }
                FileUtil.write(cacheFilePath, configJson, true);
                if (applyConfigJson(configJson)) {
                    callback.Ret(PullStatus.OK, "Use pulled.");
                }
                else {
                    callback.Ret(PullStatus.BAD_REPLY, "Server reply not valid.");
                }
            }
            else {
                callback.Ret(status, errMsg);
            }
        });
    }

    private static void notifyProduct(UniId appId, VendorStore.Product product, Listener cb) {
        cb.onProductLoaded(appId, product);
    }

    private void pullProduct(UniId appId, UniId vuid, PullStatus.ResultCallback<VendorStore.Product> f) {
        if (f == null) {
            f = VendorManager::ignoreProductResult;
        }
        if (! enabled) {
            f.Ret(PullStatus.DISABLED, "Not enabled vendor manager pull anything...", null);
            return;
        }
        // vuid here is the product id that getProductOf passes, and it keys both the timestamp and
        // the store entry.
        store.timestamps.touch(vuid);
        final PullStatus.ResultCallback<VendorStore.Product> callback = f;
        new VendorApi.ProductApi.GetRequest(appId, vuid).send((status, errMsg, reply, data) -> {
            int code = status == PullStatus.OK ? Errors.Code.OK : Errors.Code.FAILED;
            if (code == Errors.Code.OK) {
                JSONObject productJson = data.json().optJSONObject("product");
                if (productJson == null) {
                    callback.Ret(PullStatus.BAD_REPLY, "Server reply not exist Product.", null);
                    return;
                }
                try {
                    VendorStore.Product product = new VendorStore.Product(productJson);
                    VendorStore.Product oldProduct = store.products.get(appId, vuid);
                    // The pulled product replaces the store entry and reaches listeners only when
                    // none is held or its version differs; the caller's callback gets OK either
                    // way. A JSON error falls through to BAD_REPLY.
                    if (oldProduct == null || oldProduct.version != product.version) {
                        store.products.put(appId, vuid, product);
                        callbacks.dispatch((Listener c) -> notifyProduct(appId, product, c));
                    }
                    callback.Ret(PullStatus.OK, "Use pulled.", product);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.Ret(PullStatus.BAD_REPLY, "Server reply not valid.", null);
            }
        });
    }

    private static void notifyBrand(UniId appId, VendorStore.Brand brand, Listener cb) {
        cb.onBrandLoaded(appId, brand);
    }

    private void pullBrand(UniId appId, UniId brandId, PullStatus.ResultCallback<VendorStore.Brand> f) {
        if (f == null) {
            f = VendorManager::ignoreBrandResult;
        }
        if (! enabled) {
            f.Ret(PullStatus.DISABLED, "Not enabled vendor manager pull anything...", null);
            return;
        }
        // No timestamp is touched here, since getBrand marks the check time before calling.
        final PullStatus.ResultCallback<VendorStore.Brand> callback = f;
        new VendorApi.BrandApi.GetRequest(appId, brandId).send((status, errMsg, reply, data) -> {
            int code = status == PullStatus.OK ? Errors.Code.OK : Errors.Code.FAILED;
            if (code == Errors.Code.OK) {
                JSONObject brandJson = data.json().optJSONObject("brand");
                if (brandJson == null) {
                    callback.Ret(PullStatus.BAD_REPLY, "Server reply not exist Brand.", null);
                    return;
                }
                try {
                    VendorStore.Brand brand = new VendorStore.Brand(brandJson);
                    VendorStore.Brand oldBrand = store.brands.get(appId, brandId);
                    // Same version rule as pullProduct: the store and listeners change only for a
                    // new brand or a different version.
                    if (oldBrand == null || oldBrand.version != brand.version) {
                        store.brands.put(appId, brandId, brand);
                        callbacks.dispatch((Listener b) -> notifyBrand(appId, brand, b));
                    }
                    callback.Ret(PullStatus.OK, "Use pulled.", brand);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.Ret(PullStatus.BAD_REPLY, "Server reply not valid.", null);
            }
        });
    }

    private boolean isExpired(long oldUtc) {
        // Days come from a calendar in the default time zone. Example: last update 23:50, now
        // 00:10 the next day → expired though only 20 minutes passed; the 24 h test catches the
        // same day of year a year later.
        Calendar oldCal = Calendar.getInstance();
        Calendar nowCal = Calendar.getInstance();
        oldCal.setTimeInMillis(oldUtc);
        return nowCal.get(Calendar.DAY_OF_YEAR) != oldCal.get(Calendar.DAY_OF_YEAR) || nowCal.getTimeInMillis() - oldUtc > 24 * 3600L * 1000;
    }

    private static void notifyConfig(UniId appId, VendorStore.Config config, Listener cb) {
        cb.onConfigLoaded(appId, config);
    }

    private void pullConfig(UniId vuid, PullStatus.ResultCallback<VendorStore.Config> f) {
        if (f == null) {
            f = VendorManager::ignoreConfigResult;
        }
        if (! enabled) {
            f.Ret(PullStatus.DISABLED, "Not enabled vendor manager pull anything...", null);
            return;
        }
        store.timestamps.touch(vuid);
        // Taken before the request, so the reply can tell whether this device had no pull record
        // before.
        boolean hasPull = getConfigFromPull(vuid) != null;
        final PullStatus.ResultCallback<VendorStore.Config> callback = f;
        final VendorApi.PullApi.GetRequest req = new VendorApi.PullApi.GetRequest(app.appId, vuid);
        req.send((status, errMsg, reply, data) -> {
            // With an OK transport status the reply's own code decides; any other status becomes
            // FAILED.
            int code = status == PullStatus.OK ? data.code : Errors.Code.FAILED;
            // NOT_FOUND drops the stored record and returns without calling back.
            if (code == Errors.Code.NOT_FOUND) {
                store.pulls.remove(vuid);
                return;
            }
            if (code == Errors.Code.OK && req.record != null) {
                try {
                    VendorStore.Config config = new VendorStore.Config(vuid, req.record, getProductOf(req.record.appId, req.record.productId));
                    VendorStore.PullRecord oldPull = store.pulls.get(vuid);
                    // The record is stored and onConfigLoaded dispatched only for a new record or
                    // a different version.
                    if (oldPull == null || oldPull.version != req.record.version) {
                        store.pulls.put(vuid, req.record);
                        callbacks.dispatch((Listener delegate) -> notifyConfig(vuid, config, delegate));
                    }
                    callback.Ret(PullStatus.OK, "Use pulled.", config);
                    // The first pull record for the current app starts a full run-config refresh
                    // on the worker.
                    if (! hasPull && req.record.appId.equals(app.appId)) {
                        Worker.get().post(this::refreshAll);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Failures and unreadable records fall back to the product's default config, reported
            // as OK; without a product, the code and reply message go back, or "Unknown error"
            // when there is no reply data.
            VendorStore.Config config = buildConfigFromProduct(vuid);
            if (config != null) {
                callback.Ret(PullStatus.OK, "Use config default", config);
            }
            else {
                callback.Ret(code, data != null ? data.message : "Unknown error", null);
            }
        });
    }

    private void broadcastAppUpdate() {
        callbacks.dispatch((Listener delegate) -> notifyAppUpdated(delegate));
    }

    private void notifyAppUpdated(Listener cb) {
        // Passes app.id, not app.appId, as the first argument.
        cb.onAppLoaded(app.id, app);
    }
}
