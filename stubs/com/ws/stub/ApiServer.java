/*
 * Answers each call from maps held in this object's memory, so accounts, share tokens, network
 * joins and vendor records start empty on each instance and are gone once it is dropped, unlike a
 * cloud server, which keeps its data from run to run.
 */
package com.ws.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.Errors;
import com.ws.utils.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the cloud API server, which is not rebuilt: one HTTP server on 127.0.0.1 that
 * keeps accounts, share tokens, network members and vendor data in memory and answers the app's
 * calls from them. Every reply is {"code", "message", ...}, code 0 meaning OK.
 */
public class ApiServer {
    private final Map<String, String> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> userIds = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final Set<String> members = ConcurrentHashMap.newKeySet();
    private final Map<String, JSONObject> vendor = new ConcurrentHashMap<>();
    private volatile String runConfig;
    private HttpServer server;

    /** Starts on a free port; answers the API root to point SysConfig.apiRoot at. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public boolean hasAccount(String account) {
        return accounts.containsKey(account);
    }

    /** Holds a vendor record of a kind ("product", "brand", "record") under its id. */
    public void putVendor(String kind, String id, JSONObject record) {
        vendor.put(kind + "/" + id, record);
    }

    /** Holds the app's run config, a vendor config file's text. */
    public void setRunConfig(String config) {
        runConfig = config;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(FileUtil.readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            reply = reply(Errors.Code.FAILED, "Bad request: " + e.getMessage());
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject req) throws JSONException {
        switch (path) {
            case "/account/register": {
                String account = req.getString("account");
                if (accounts.putIfAbsent(account, req.getString("password")) != null) {
                    return reply(ErrorCodes.Account.TAKEN, ErrorCodes.getMessage(ErrorCodes.Account.TAKEN));
                }
                String id = UUID.randomUUID().toString();
                userIds.put(account, id);
                return ok().put("userId", id);
            }
            case "/account/password": {
                String account = req.getString("account");
                if (accounts.replace(account, req.getString("password")) == null) {
                    return reply(ErrorCodes.Account.UNKNOWN, ErrorCodes.getMessage(ErrorCodes.Account.UNKNOWN));
                }
                return ok();
            }
            case "/share/token":
                tokens.put(req.getString("tokenID"), req);
                return ok();
            case "/share/precheck": {
                JSONObject share = tokens.get(req.getString("tokenID"));
                JSONObject config = share == null ? null : share.getJSONObject("shareConfig");
                long end = config == null ? 0 : config.optLong("endUtc");
                if (share == null || (end != 0 && end < System.currentTimeMillis())) {
                    return reply(ErrorCodes.Share.CANCELED, ErrorCodes.getMessage(ErrorCodes.Share.CANCELED));
                }
                JSONObject info = new JSONObject().put("role", share.getString("role")).put("networkID", share.getString("netId"))
                        .put("shareConfig", new JSONObject().put("type", config.getString("type")).put("endUtc", end));
                return ok().put("userRoleInfo", info);
            }
            case "/share/join": {
                String netId = req.getString("netId");
                if (!members.add(netId + "/" + req.getString("accountId"))) {
                    return reply(ErrorCodes.Join.DUPLICATE, ErrorCodes.getMessage(ErrorCodes.Join.DUPLICATE));
                }
                return ok().put("network", new JSONObject().put("id", netId).put("role", req.optString("role")));
            }
            case "/vendor/runConfig":
                return runConfig == null ? notFound() : ok().put("runConfig", runConfig);
            case "/vendor/product":
                return vendorReply("product", req.getString("id"));
            case "/vendor/brand":
                return vendorReply("brand", req.getString("id"));
            case "/vendor/pull":
                return vendorReply("record", req.getString("id"));
            default:
                return reply(Errors.Code.NOT_FOUND, "No call " + path);
        }
    }

    private JSONObject vendorReply(String kind, String id) throws JSONException {
        JSONObject record = vendor.get(kind + "/" + id);
        return record == null ? notFound() : ok().put(kind, record);
    }

    private static JSONObject ok() throws JSONException {
        return reply(ErrorCodes.Common.OK, "OK");
    }

    private static JSONObject notFound() throws JSONException {
        return reply(Errors.Code.NOT_FOUND, "not found");
    }

    private static JSONObject reply(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
