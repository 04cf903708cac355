/*
 * Caches string settings in memory over the "ezConfig" preference store, writing every change
 * through to it. It also holds one lazily created bitmap pool. A single instance is made on the
 * first getInstance call.
 */
package com.oe.platform.android.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ConfigCache {
  private Map<String, String> values;

  private ConfigCache() {
    values = new HashMap<>();
  }

  private static ConfigCache instance;

  public static ConfigCache getInstance() {
    if (instance == null) {
      instance = new ConfigCache();
    }
    return instance;
  }

  private static com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool bitmapPool;

  /**
   * The pool is static and built on the first call, sized by the memory cache size computed from
   * that call's context. Contexts passed on later calls are ignored.
   */
  public com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool getBitmapPool(Context context) {
    if (bitmapPool == null) {
      int memoryCacheSize = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context).getMemoryCacheSize();
      bitmapPool = new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(memoryCacheSize);
    }

    return bitmapPool;
  }

  public synchronized String getValue(String key) {
    String value = null;
    // A key stored with a null value is found here and returns null without reading preferences.
    if (values.containsKey(key)) {
      value = values.get(key);
    } else {
      value = ToastUtil.getPref("ezConfig", key, null);
      // A missing preference is not cached, so each later lookup of that key reads the store
      // again.
      if (value != null) {
        values.put(key, value);
      }
    }

    return value;
  }

  public synchronized void setValue(String key, String value) {
    values.put(key, value);

    ToastUtil.putPref("ezConfig", key, value);
  }

}
