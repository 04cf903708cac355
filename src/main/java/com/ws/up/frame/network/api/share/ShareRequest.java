/*
 * Turns a SharedNetwork into the body of a POST to /share/token. The share id goes under tokenID,
 * next to the network id, the signed-in user, the role, the package and the permissions. A nested
 * shareConfig carries the share type and the start and end times. The reply goes unchanged to the
 * caller's callback.
 */
package com.ws.up.frame.network.api.share;

import com.ws.up.frame.CoreData;
import com.ws.up.frame.network.NetworkSharing.SharedNetwork;
import com.ws.utils.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a token share on the server, so that its token can be resolved on joining.
 */
public class ShareRequest
{
    private final SharedNetwork share;

    public ShareRequest(SharedNetwork share)
    {
        this.share = share;
    }

    public void send(Http.Callback cb)
    {
        try
        {
            JSONObject config = new JSONObject()
                    .put("type", share.shareConfig.shareType)
                    .put("startUtc", share.shareConfig.startUtc)
                    .put("endUtc", share.shareConfig.endUtc);
            JSONObject body = new JSONObject()
                    .put("tokenID", share.shareId.toString())
                    .put("netId", share.netId.toString())
                    .put("userId", CoreData.getInstance().account.getUserId().toString())
                    .put("role", share.role)
                    .put("packageId", share.packageId)
                    .put("permissions", share.permissions.toJson())
                    .put("shareConfig", config);
            Http.post("/share/token", body, cb);
        }
        catch (JSONException e)
        {
            // Any JSON error is rethrown unchecked before anything is posted.
            throw new IllegalArgumentException(e);
        }
    }
}
