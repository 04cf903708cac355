/*
 * Keeps vendor products, brands, app configs, pull records and timestamps for each app id, and
 * registers the stores in a static open map. A new VendorStore for an app id that is already open
 * takes over that store's tables, so all stores for one app id share the same data. The new store
 * then replaces the older one in the map. close drops the app id, and the next store made for it
 * starts empty. The JSON types below parse server records, and Config merges a pull record with
 * its product.
 */
package com.ws.up.frame.vendor;

import com.ws.up.frame.UniId;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The vendor data of one app id: its tables and timestamps live as long as the process, so a
 * store made again for the same app id finds them; close() ends them.
 */
public class VendorStore {
    /** The brands of every open store, for lookups that know no app id. */
    public static final BrandTable BRANDS = new BrandTable();
    /**
     * Every shown access locks on this map, because HashMap itself has no synchronization.
     */
    private static final Map<UniId, VendorStore> open = new HashMap<>();

    public final UniId appId;
    public final Map<UniId, PullRecord> pulls;
    public final Table<Product> products;
    public final Table<Brand> brands;
    public final Table<AppConfig> apps;
    public final Timestamps timestamps;

    public VendorStore(UniId appId) {
        this.appId = appId;
        synchronized (open) {
            VendorStore held = open.get(appId);
            // Each table is taken from the held store or made new, so a second store for the same
            // app id sees the products the first one stored.
            pulls = held != null ? held.pulls : new ConcurrentHashMap<>();
            products = held != null ? held.products : new Table<>();
            brands = held != null ? held.brands : new Table<>();
            apps = held != null ? held.apps : new Table<>();
            timestamps = held != null ? held.timestamps : new Timestamps();
            // The new store replaces the held one in the map, while both go on working on the same
            // tables.
            open.put(appId, this);
        }
    }

    public void close() {
        synchronized (open) {
            // Removes whatever store is registered under the app id, even one that replaced this
            // store; its brands then drop out of BRANDS.
            open.remove(appId);
        }
    }

    private static UniId optId(JSONObject json, String key) {
        // A missing key gives null; a key that is present is parsed as a UniId.
        return json.has(key) ? new UniId(json.optString(key)) : null;
    }

    /** Values by app id and id. */
    public static class Table<V> {
        private final Map<String, V> values = new ConcurrentHashMap<>();

        public V get(UniId appId, UniId id) {
            // The two ids' string forms joined by a slash form one key, so put and get must pass
            // the same pair.
            return values.get(appId + "/" + id);
        }

        public void put(UniId appId, UniId id, V value) {
            values.put(appId + "/" + id, value);
        }

        public void remove(UniId appId, UniId id) {
            values.remove(appId + "/" + id);
        }

        /**
         * A package-private live view of the map's values, used by BrandTable's scan.
         */
        Collection<V> values() {
            return values.values();
        }
    }

    public static class BrandTable {
        /**
         * The brand with that id from any open store, when it serves that product type (a brand
         * with productType 0 serves all).
         */
        public Brand get(UniId brandId, int productType) {
            // Holds the open lock for the whole scan, so no store can open or close during it;
            // stores are visited in map order and the first match wins.
            synchronized (open) {
                for (VendorStore store : open.values()) {
                    for (Brand b : store.brands.values()) {
                        // For example, a lookup for product type 5 matches a brand of type 5 or
                        // type 0, but not one of type 3.
                        if (b.id.equals(brandId) && (b.productType == 0 || b.productType == productType)) {
                            return b;
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Per id: when it was last pulled (touch), last checked, marked expired, and the update time
     * of its data. An id is stale when expired, or when neither a pull nor its data is newer than
     * STALE_MS.
     */
    public static class Timestamps {
        /**
         * One hour in milliseconds.
         */
        public static final long STALE_MS = 3600L * 1000;

        private final Map<UniId, Long> pulled = new ConcurrentHashMap<>();
        private final Map<UniId, Long> checked = new ConcurrentHashMap<>();
        private final Map<UniId, Long> updated = new ConcurrentHashMap<>();
        private final Set<UniId> expired = ConcurrentHashMap.newKeySet();

        public void touch(UniId id) {
            pulled.put(id, System.currentTimeMillis());
            // A pull clears any expire mark, so the id stays fresh until an hour passes or expire
            // is called again.
            expired.remove(id);
        }

        public boolean isStale(UniId id) {
            // An id that was never pulled and has no update time has newest 0, so it is stale.
            // Values given to setUpdateUtc must be epoch milliseconds to compare with the clock.
            long newest = Math.max(pulled.getOrDefault(id, 0L), getUpdateUtc(id));
            // For example, an id pulled 30 minutes ago and not expired gives 1,800,000 ms, under
            // 3,600,000, so it is not stale.
            return expired.contains(id) || System.currentTimeMillis() - newest > STALE_MS;
        }

        public void expire(UniId id) {
            expired.add(id);
        }

        public long sinceChecked(UniId id) {
            // With no check recorded this returns the full epoch time, so an id that was never
            // checked always looks long unchecked.
            return System.currentTimeMillis() - checked.getOrDefault(id, 0L);
        }

        public void markChecked(UniId id) {
            checked.put(id, System.currentTimeMillis());
        }

        public long sincePulled(UniId id) {
            // With no pull recorded this is likewise the full epoch time.
            return System.currentTimeMillis() - pulled.getOrDefault(id, 0L);
        }

        public long getUpdateUtc(UniId id) {
            return updated.getOrDefault(id, 0L);
        }

        public void setUpdateUtc(UniId id, long utc) {
            updated.put(id, utc);
        }
    }

    public static class AppConfig {
        public final UniId appId;
        /** This app's client id at the vendor. */
        public final UniId id;
        public final String name;

        public AppConfig(JSONObject json) throws JSONException {
            // getString throws JSONException on a missing key, so appId and id are required, while
            // name defaults to an empty string.
            appId = new UniId(json.getString("appId"));
            id = new UniId(json.getString("id"));
            name = json.optString("name");
        }
    }

    public static class Product {
        public final UniId id;
        public final UniId appId;
        public final UniId brandId;
        public final int version;
        public final String name;
        /** The device type code. */
        public final int type;
        public final int productType;
        public final boolean ready;

        public Product(JSONObject json) throws JSONException {
            id = new UniId(json.getString("id"));
            appId = new UniId(json.getString("appId"));
            brandId = optId(json, "brandId");
            // version and type are required; when absent, brandId is null, productType is 0 and
            // ready is true.
            version = json.getInt("version");
            name = json.optString("name");
            type = json.getInt("type");
            productType = json.optInt("productType");
            ready = json.optBoolean("ready", true);
        }
    }

    public static class Brand {
        public final UniId id;
        public final UniId appId;
        public final int version;
        public final String name;
        public final int productType;

        public Brand(JSONObject json) throws JSONException {
            id = new UniId(json.getString("id"));
            appId = new UniId(json.getString("appId"));
            version = json.getInt("version");
            name = json.optString("name");
            // A missing productType reads 0, which BrandTable treats as serving every product
            // type.
            productType = json.optInt("productType");
        }
    }

    /** What the vendor recorded for one device: its app, product, and optionally name and brand. */
    public static class PullRecord {
        public final UniId appId;
        public final UniId productId;
        public final int version;
        public final String name;
        public final UniId brandId;

        public PullRecord(JSONObject json) throws JSONException {
            appId = new UniId(json.getString("appId"));
            productId = new UniId(json.getString("productId"));
            version = json.getInt("version");
            // The null fallback keeps a missing name null, so Config can fall back to the
            // product's name.
            name = json.optString("name", null);
            brandId = optId(json, "brandId");
        }
    }

    /** The serial ranges made as one product. */
    public static class ProductionGroup {
        public final UniId appId;
        public final UniId productId;
        public final List<Range> ranges = new ArrayList<>();

        public ProductionGroup(JSONObject json) throws JSONException {
            appId = new UniId(json.getString("appId"));
            productId = new UniId(json.getString("productId"));
            JSONArray ar = json.getJSONArray("ranges");
            for (int i = 0; i < ar.length(); i++) {
                JSONObject r = ar.getJSONObject(i);
                // Each range needs both from and to; a missing ranges array or a missing bound
                // fails the whole group.
                ranges.add(new Range(r.getLong("from"), r.getLong("to")));
            }
        }

        public static class Range {
            /**
             * Stored boxed, so compare with equals, not ==.
             */
            public final Long from;
            public final Long to;

            public Range(long from, long to) {
                this.from = from;
                this.to = to;
            }
        }
    }

    /**
     * A device's config: its pull record merged over its product; the record's name and brand win.
     */
    public static class Config {
        public final UniId vuid;
        public final UniId appId;
        public final PullRecord pull;
        public final Product product;
        public final UniId brandId;

        public Config(UniId vuid, PullRecord pull, Product product) throws JSONException {
            if (pull == null && product == null) {
                // A config needs at least one source; with neither, it throws instead of leaving
                // appId unset.
                throw new JSONException("Neither a pull record nor a product for " + vuid);
            }
            this.vuid = vuid;
            this.pull = pull;
            this.product = product;
            // When pull is null, the check above ensures that product is not.
            this.appId = pull != null ? pull.appId : product.appId;
            // Without a record brand, the product's brand is used, or null when there is no
            // product either.
            this.brandId = pull != null && pull.brandId != null ? pull.brandId : (product != null ? product.brandId : null);
        }

        /** The device type; -1 while the product is not known. */
        public int getType() {
            return product != null ? product.type : -1;
        }

        public int getProductType() {
            // Returns 0 without a product, the value that BrandTable treats as any type.
            return product != null ? product.productType : 0;
        }

        public boolean isReady() {
            // False while the product is unknown, even though a parsed product defaults to ready.
            return product != null && product.ready;
        }

        public String getDeviceId() {
            return vuid.toString();
        }

        public String getName() {
            // For example, a record named Hall beats a product named Lamp; with no record name the
            // product's name is used, and with neither the result is null.
            return pull != null && pull.name != null ? pull.name : (product != null ? product.name : null);
        }

        public UniId getBrandId() {
            return brandId;
        }
    }
}
