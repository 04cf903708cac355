/*
 * Builds a two-level JSON object that maps each key to object ids and each object id to an
 * operation, creating the inner object on the first use of a key. Setting the same key and object
 * again replaces the operation. toJson returns the held object itself, so later set calls show up
 * in it.
 */
package com.ws.up.frame.network.api.share;

import com.ws.up.frame.UniId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The permissions a share grants: per key, the operation allowed on each object.
 */
public class Permissions
{
    private final JSONObject entries = new JSONObject();

    public void set(String key, UniId object, String operation)
    {
        try
        {
            JSONObject ops = entries.optJSONObject(key);
            if (ops == null)
            {
                ops = new JSONObject();
                entries.put(key, ops);
            }
            ops.put(object.toString(), operation);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJson()
    {
        return entries;
    }

    @Override
    public String toString()
    {
        return entries.toString();
    }
}
