/*
 * Holds a builder that collects key and value pairs into one JSON object and writes it out as a
 * string.
 */
package com.ws.up.frame;

import org.json.JSONException;
import org.json.JSONObject;

public class Command {
    /**
     * Builds a JSON command; ids are written as their text.
     */
    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                json.put(key, value instanceof UniId ? value.toString() : value);
            } catch (JSONException e) {
                // org.json's checked exception, thrown for example on NaN or infinite numbers,
                // becomes an unchecked one here.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public String toJsonString() {
            return json.toString();
        }
    }
}
