/*
 * Holds small value types for colours and for two levels, plus two synchronized helpers. One
 * helper is a time-limited cache that evicts the least recently read entry and calls a loader on a
 * miss or a stale entry. The other is a throttle that lets one call through per time window. The
 * value types are set once in their constructors and only read through getters.
 */
package com.ws.utils;

import android.graphics.Color;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Util {
    /**
     * A colour in 0..255 channels. temperature is its position on the picker ring (0..1) and
     * brightness its level (0..1); the three-channel constructor takes the hue and the top channel.
     */
    public static class UIColor {
        private final double red;
        private final double green;
        private final double blue;
        private final double temperature;
        private final double brightness;

        public UIColor(double red, double green, double blue, double temperature, double brightness) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.temperature = temperature;
            this.brightness = brightness;
        }

        public UIColor(double red, double green, double blue) {
            // Example: (0, 0, 128) has hue 240, so temperature is 240/360 ≈ 0.667, and top channel
            // 128 gives brightness 128/255 ≈ 0.502.
            this(red, green, blue, hueOf(red, green, blue) / 360.0, Math.max(red, Math.max(green, blue)) / 255.0);
        }

        private static double hueOf(double r, double g, double b) {
            float[] hsv = new float[3];
            Color.RGBToHSV(clamp(r), clamp(g), clamp(b), hsv);
            return hsv[0];
        }

        private static int clamp(double v) {
            // Pins a channel into 0..255 and truncates it, since Color.RGBToHSV takes ints: 300.7
            // becomes 255, -4 becomes 0 and 12.9 becomes 12.
            return (int) Math.max(0, Math.min(255, v));
        }

        public double getRed() {
            return red;
        }

        public double getGreen() {
            return green;
        }

        public double getBlue() {
            return blue;
        }

        public double getTemperature() {
            return temperature;
        }

        public double getBrightness() {
            return brightness;
        }
    }

    /**
     * temperature 0 is the coolest and 1 the warmest; brightness 0..1.
     */
    public static class ColorTemp {
        private final double temperature;
        private final double brightness;

        public ColorTemp(double temperature, double brightness) {
            this.temperature = temperature;
            this.brightness = brightness;
        }

        public double getTemperature() {
            return temperature;
        }

        public double getBrightness() {
            return brightness;
        }
    }

    public static class Levels {
        private final int first;
        private final int second;

        public Levels(int first, int second) {
            this.first = first;
            this.second = second;
        }

        public int getFirst() {
            return first;
        }

        public int getSecond() {
            return second;
        }
    }

    /**
     * Caches loaded values per key. A value older than refreshMs is loaded again (the loader gets
     * the past value and when it was last read); an entry unread for ttlMs is dropped, and past
     * capacity the least recently read goes. A null result is not kept.
     */
    public static class TimedCache<K, V> {
        public interface Loader<K, V> {
            V load(K key, V past, long lastAccessMs);
        }

        /**
         * loadedAt drives refreshing; accessedAt drives expiry and is what the loader receives as
         * the last access time.
         */
        private static class Entry<V> {
            V value;
            long loadedAt;
            long accessedAt;
        }

        private final long ttlMs;
        private final long refreshMs;
        private final int capacity;
        private final Loader<K, V> loader;
        /**
         * Access order (true) moves an entry to the end on each get or put, so the first key is
         * the least recently used.
         */
        private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<>(16, 0.75f, true);

        public TimedCache(long ttlMs, long refreshMs, int capacity, Loader<K, V> loader) {
            this.ttlMs = ttlMs;
            this.refreshMs = refreshMs;
            this.capacity = capacity;
            this.loader = loader;
        }

        public V get(K key) {
            long now = System.currentTimeMillis();
            Entry<V> e;
            synchronized (this) {
                Iterator<Map.Entry<K, Entry<V>>> it = entries.entrySet().iterator();
                while (it.hasNext()) {
                    // Every get sweeps all entries and drops those unread for more than ttlMs,
                    // which can include the requested key.
                    if (now - it.next().getValue().accessedAt > ttlMs) {
                        it.remove();
                    }
                }
                e = entries.get(key);
                // Example with refreshMs 1000: a key loaded at t=0 is served from the cache at
                // t=800; at t=1200 it is loaded again, with the old value and 800 as the last
                // access.
                if (e != null && now - e.loadedAt < refreshMs) {
                    e.accessedAt = now;
                    return e.value;
                }
            }
            // The loader runs outside the lock, so other keys aren't held up; two gets of one key
            // may both load, and the later put stands.
            V value = loader.load(key, e != null ? e.value : null, e != null ? e.accessedAt : 0);
            synchronized (this) {
                if (value == null) {
                    // A null load also drops any older value held for the key.
                    entries.remove(key);
                    return null;
                }
                Entry<V> fresh = new Entry<>();
                fresh.value = value;
                // now was taken before loading, so loadedAt is the request time, not the time the
                // loader returned.
                fresh.loadedAt = now;
                fresh.accessedAt = now;
                entries.put(key, fresh);
                if (entries.size() > capacity) {
                    // With capacity 2 holding A and B, reading A and then adding C drops B, the
                    // least recently read.
                    entries.remove(entries.keySet().iterator().next());
                }
            }
            return value;
        }

        /**
         * Milliseconds since the key was loaded; Long.MAX_VALUE when it is not held.
         */
        public synchronized long age(K key) {
            Entry<V> e = entries.get(key);
            return e == null ? Long.MAX_VALUE : System.currentTimeMillis() - e.loadedAt;
        }

        public synchronized void remove(K key) {
            entries.remove(key);
        }
    }

    /**
     * isThrottled answers false once per window and true inside it; release ends the window.
     */
    public static class Throttle {
        private final long windowMs;
        private long until = 0;

        public Throttle(long windowMs) {
            this.windowMs = windowMs;
        }

        public synchronized boolean isThrottled() {
            long now = System.currentTimeMillis();
            // Example with windowMs 500: a call at t=0 returns false and sets until to 500; calls
            // before 500 return true, and one at 500 or later opens a new window.
            if (now < until) {
                return true;
            }
            until = now + windowMs;
            return false;
        }

        public synchronized void release() {
            // 0 lies before any clock time, so the next isThrottled returns false and starts a
            // fresh window.
            until = 0;
        }
    }
}
