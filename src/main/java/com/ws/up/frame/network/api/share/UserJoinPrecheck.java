/*
 * Posts the user id and token id to /share/precheck. From a good reply it fills the public netId
 * and roleInfo before calling the caller's callback, so the callback can read them. On any failure
 * both fields keep whatever values they held before.
 */
package com.ws.up.frame.network.api.share;

import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;
import com.ws.utils.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the role info of a share token; a good reply sets netId and roleInfo.
 */
public class UserJoinPrecheck
{
    public UniId netId;
    public final UniId tokenId;
    public String roleInfo;
    private final UniId userId;

    public UserJoinPrecheck(UniId userId, UniId tokenId)
    {
        this.userId = userId;
        this.tokenId = tokenId;
    }

    public void send(Http.Callback cb)
    {
        JSONObject body = new JSONObject();
        try
        {
            body.put("userId", userId.toString()).put("tokenID", tokenId.toString());
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
        Http.post("/share/precheck", body, (status, msg, meta, result) ->
        {
            JSONObject info = status == PullStatus.OK && result.code == ErrorCodes.Common.OK
                    ? result.getJson().optJSONObject("userRoleInfo") : null;
            if (info != null)
            {
                // The whole role info object is kept as its JSON text.
                roleInfo = info.toString();
                // Accepts the network id under either networkID or networkId, and prefers
                // networkID when both are present.
                netId = new UniId(info.optString(info.has("networkID") ? "networkID" : "networkId"));
            }
            cb.done(status, msg, meta, result);
        });
    }
}
