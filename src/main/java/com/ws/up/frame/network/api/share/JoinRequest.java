/*
 * Builds a JSON join body field by field and posts it to /share/join. A reply counts as granted
 * only when the status is OK, the result code is OK and the reply holds a network object; the
 * network is then stored in CoreData.networks before the caller's callback runs. The callback runs
 * in every case. The public packageId, nativePackageId and test fields are read only inside send,
 * so they must be set before it is called.
 */
package com.ws.up.frame.network.api.share;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.GlobalNetwork;
import com.ws.utils.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks to join a shared network as the signed-in user; a granted join adds the network it
 * carries (id, role) to CoreData.networks.
 */
public class JoinRequest
{
    public String packageId;
    public String nativePackageId;
    public boolean test;
    private final JSONObject body = new JSONObject();

    public JoinRequest(UniId netId, UniId userId, String targetType, UniId targetId, String role)
    {
        put("netId", netId);
        put("userId", userId);
        put("targetType", targetType);
        put("targetId", targetId);
        put("role", role);
    }

    public void setDeviceInfo(String clientId, String clientType, String deviceName)
    {
        put("clientId", clientId);
        put("clientType", clientType);
        put("deviceName", deviceName);
    }

    public void send(Http.Callback cb)
    {
        put("packageId", packageId);
        put("nativePackageId", nativePackageId);
        put("test", test);
        // The account id is read at send time, so it reflects whoever is signed in when the
        // request goes out.
        put("accountId", CoreData.getInstance().account.getUserId());
        Http.post("/share/join", body, (status, msg, meta, result) ->
        {
            // A failed status, an error code or a missing network object gives null, and nothing
            // is added.
            JSONObject net = status == PullStatus.OK && result.code == ErrorCodes.Common.OK
                    ? result.getJson().optJSONObject("network") : null;
            if (net != null)
            {
                CoreData.getInstance().networks.add(new GlobalNetwork(new UniId(net.optString("id")), net.optString("role")));
            }
            cb.done(status, msg, meta, result);
        });
    }

    private void put(String key, Object value)
    {
        try
        {
            // putOpt skips a null value, so an unset field leaves no key. UniId values go in as
            // their string form, and a JSON error becomes an IllegalArgumentException.
            body.putOpt(key, value instanceof UniId ? value.toString() : value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }
}
