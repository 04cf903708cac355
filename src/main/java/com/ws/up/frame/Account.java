package com.ws.up.frame;

import com.oe.platform.android.util.ToastUtil;
import com.ws.utils.Http;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * The signed-in user (UniId.LOCAL until an account registers) and this app install.
 */
public class Account {
    public static final String CLIENT_TYPE = "android";

    private volatile UniId userId = UniId.LOCAL;

    public UniId getUserId() {
        return userId;
    }

    /** The id of this install, made once and kept in the preferences. */
    public synchronized String getClientId() {
        String id = ToastUtil.getPref("account", "clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            ToastUtil.putPref("account", "clientId", id);
        }
        return id;
    }

    public String getClientType() {
        return CLIENT_TYPE;
    }

    /**
     * Registers the account on the server; the new account becomes this user.
     */
    public void register(String account, String password, PullStatus.ResultCallback<UniId> cb) {
        post("/account/register", account, password, (code, message, reply) -> {
            UniId id = reply == null ? null : new UniId(reply.optString("userId"));
            if (id != null) {
                userId = id;
            }
            cb.Ret(code, message, id);
        });
    }

    /** Sets a new password for an existing account, for reset and for change password. */
    public void setPassword(String account, String password, PullStatus.ResultCallback<UniId> cb) {
        post("/account/password", account, password, (code, message, reply) -> cb.Ret(code, message, null));
    }

    /** Answers the server's code and message, with the reply only when the code is OK. */
    private static void post(String path, String account, String password, PullStatus.ResultCallback<JSONObject> cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("account", account).put("password", password);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        Http.post(path, body, (status, msg, meta, result) -> {
            if (status != PullStatus.OK) {
                cb.Ret(status, msg, null);
            } else {
                cb.Ret(result.code, result.message, result.code == ErrorCodes.Common.OK ? result.getJson() : null);
            }
        });
    }
}
