/*
 * Lets the local account share a network and join one shared by others. Sharing builds a URL whose
 * body query parameter carries URL-encoded JSON; token shares first register with a ShareRequest,
 * while other shares build the URL at once. Joining decodes a share string with ShareCodec: a
 * tokenID leads to a UserJoinPrecheck that yields role info, and any other string sends a
 * JoinRequest and then polls the CoreData network list each second until the network appears, the
 * id given to setManagerId matches it, or 30 seconds pass. Results reach the caller through a
 * ResultCallback that may be null.
 */
package com.ws.up.frame.network;

import com.ws.up.config.SysConfig;
import com.ws.up.frame.Command;
import com.ws.up.frame.CoreData;
import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;
import com.ws.up.frame.network.api.share.JoinRequest;
import com.ws.up.frame.network.api.share.Permissions;
import com.ws.up.frame.network.api.share.ShareRequest;
import com.ws.up.frame.network.api.share.UserJoinPrecheck;
import com.ws.utils.Http;
import com.ws.utils.Listeners;
import com.ws.utils.Scheduler;
import com.ws.utils.ShareCodec;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理当前（<b>本地</b>）用户的网络分享管理的类
 *
 */
public class NetworkSharing
{
    private static final String TAG = "NetworkSharing";
    
    public final Listeners<PendingJoin> callbacks = new Listeners<>();

    public static class PendingJoin { }

    /**
     * Holds a network id given through setManagerId; pollForNetwork treats a match with the
     * network it waits for as the manager rejecting the join.
     */
    private UniId managerId = null;

    public UniId getLocalUserId()
    {
        return CoreData.getInstance().account.getUserId();
    }

    /**
     * Null ids are ignored, so a null cannot clear a value already set.
     */
    public void setManagerId(UniId uId)
    {
        if (uId != null)
        {
            managerId = uId;
        }
    }
    public static class ShareConfig
    {
        public String shareType;
        /**
         * The window starts when the object is created and by default ends one day (86,400,000 ms)
         * later.
         */
        public long startUtc = System.currentTimeMillis();
        public long endUtc   = startUtc + 86400000L;

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append("{ shareType: ").append(shareType);
            sb.append(", startUtc: ").append(startUtc).append(", endUtc: ").append(endUtc);
            sb.append("}");
            return sb.toString();
        }
    }
    
    public static class ForeverShareConfig extends ShareConfig
    {
        public ForeverShareConfig()
        {
            shareType = "network.share.type.forever";
            // Forever shares replace the computed end time with 0.
            endUtc = 0;
        }
    }
    
    public static class TempShareConfig extends ShareConfig
    {
        public TempShareConfig()
        {
            shareType = "network.share.type.temp";
        }
    }
    
    /** 网络Share的信息 */
    public static class SharedNetwork
    {
        /**
         * Decides the URL body layout: "shareId" marks a token share whose body carries only the
         * shareId, while any other value sends net id, user id and authType.
         */
        private String authType = "";
        public String role      = "network.user.role.guest";
        /**
         * A fresh random UUID per instance; handleRoleInfo overwrites it with the token from the
         * precheck.
         */
        public UniId shareId    = new UniId(UUID.randomUUID().toString());
        public UniId netId;
        public UniId fromUserId;
        public UniId toUserId;
        public Permissions permissions = new Permissions();
        public UniId targetId   = null;
        public String targetType= null;
        public String packageId = null;
        public boolean testMode = false;
        public ShareConfig shareConfig = new ForeverShareConfig();
        /**
         * Copied from the static baseUrl when the instance is created, so later changes to baseUrl
         * affect only new instances.
         */
        public String shareBaseUrl = baseUrl;

        /**
         * Builds a user-to-user share. Without limit4Device authType is "user". With it, a null or
         * "devices" target type gives "hwAll", "groups" gives "hwGroup", "tags" gives "hwTag", and
         * any other type throws. A permission entry is added only when both target and type are
         * given.
         */
        public SharedNetwork(UniId nid, UniId uid, boolean limit4Device, String permTargetType, UniId target)
        {
            netId = nid;
            fromUserId = uid;
            if (fromUserId == null)
            {
                throw new IllegalArgumentException("SharedNetwork should exist fromUserId!");
            }

            authType = "user";
            if (limit4Device)
            {
                authType = "hwAll";
                if (permTargetType != null)
                {
                    switch (permTargetType)
                    {
                        case "devices":
                            break;
                        case "groups":
                            authType = "hwGroup";
                            break;
                        case "tags":
                            authType = "hwTag";
                            break;
                        default:
                            throw new IllegalArgumentException("Cannot share network for permTargetType: " + permTargetType);
                    }
                }
            }

            if (target != null && permTargetType != null)
            {
                updatePermission(target, permTargetType);
            }

            targetId = target;
            targetType = permTargetType;
        }

        /**
         * Token share with the default forever config; fromUserId stays null.
         */
        public SharedNetwork(UniId nid, String _role)
        {
            netId = nid;
            if (_role != null)
            {
                role = _role;
            }
            authType = "shareId";
        }

        /**
         * Temporary token share valid for validTTL milliseconds from creation; for example, a TTL
         * of 3,600,000 gives endUtc = startUtc + 3,600,000.
         */
        public SharedNetwork(UniId nid, String _role, long validTTL)
        {
            netId = nid;
            if (_role != null)
            {
                role = _role;
            }
            TempShareConfig cfg = new TempShareConfig();
            cfg.endUtc = cfg.startUtc + validTTL;
            shareConfig = cfg;
            authType = "shareId";
        }
        
        public void updatePermission(UniId objectToOp, String oprn)
        {
            permissions.set("network.user.permission.op", objectToOp, oprn);
        }
        
        public boolean isTokenShare()
        {
            return "shareId".equals(authType);
        }

        /**
         * Every body holds version 1, uri localOp/share and method 2, then either the token id or
         * the direct-share fields; optional fields are added only when set.
         */
        public String buildShareUrl()
        {
            Command.Builder body = new Command.Builder();
            body.put("version", 1).put("uri", "localOp/share").put("method", 2);

            if ("shareId".equals(authType))
            {
                body.put("tokenID", shareId);
            }
            else
            {
                body.put("netId", netId)
                    .put("userId", fromUserId)
                    .put("authType", authType);
                if (targetId != null)
                {
                    body.put("targetId", targetId);
                }
                if (targetType != null)
                {
                    body.put("targetType", targetType);
                }
                if (packageId != null)
                {
                    body.put("packageId", packageId);
                }
                if (testMode)
                {
                    body.put("test", true);
                }
            }

            // The API root is added only when it does not end with the default root, so the body
            // names it only when it differs.
            if (!SysConfig.apiRoot.endsWith(SysConfig.defaultApiRoot))
            {
                body.put("apiRoot", SysConfig.apiRoot);
            }

            try
            {
                String jsonStr = body.toJsonString();
                // Encoding keeps the JSON intact as a single query parameter; null is returned
                // only if UTF-8 encoding is reported unsupported.
                return shareBaseUrl + "?body=" + URLEncoder.encode(jsonStr, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return null;
            }
        }

        @Override
        public String toString()
        {
            StringBuilder sb = new StringBuilder();

            sb.append("{ netId: ").append(netId);
            sb.append(", fromUserId: ").append(fromUserId);
            sb.append(", toUserId: ").append(toUserId);
            sb.append(", shareId: ").append(shareId);
            sb.append(", authType: ").append(authType);
            sb.append(", packageId: ").append(packageId);
            sb.append(", permissions: ").append(permissions);
            sb.append(", shareConf: ").append(shareConfig);
            sb.append(" }");

            return sb.toString();
        }

        public static String baseUrl = "https://www.share-service.example/mark/comm";
    }

    /**
     * Sends the join for a non-token share. Its reply goes to pollForNetwork, which waits for the
     * network to show up locally.
     */
    private void sendJoinRequest(UniId netId, UniId uid, String role, String pTargetType, UniId pTargetId,
                                 String deviceName, String defaultPackageId, String native_packageId,
                                 boolean test, final PullStatus.ResultCallback<SharedNetwork> resc)
    {
        JoinRequest jReq = new JoinRequest(
                netId,
                uid,
                pTargetType,
                pTargetId,
                role
        );
        jReq.packageId = defaultPackageId;
        jReq.nativePackageId = native_packageId;
        jReq.test = test;
        jReq.setDeviceInfo(CoreData.getInstance().account.getClientId(), CoreData.getInstance().account.getClientType(), deviceName);

        // Cleared before sending so that an id left from an earlier join cannot end the new poll
        // as rejected.
        managerId = null;
        jReq.send(  (status, msg, meta, netResult) -> pollForNetwork(resc, netId, status, msg, meta, netResult)  );
    }

    /** 按分享ID（tokenID）查询加入前的角色信息 */
    private void awaitJoin(final UniId joinId, final PullStatus.ResultCallback<SharedNetwork> resc)
    {
        // The precheck carries the local user and the token id; its reply goes to handleRoleInfo,
        // which builds the SharedNetwork.
        final UserJoinPrecheck preCheck = new UserJoinPrecheck(getLocalUserId(), joinId);
        preCheck.send((status, msg, meta, netResult) -> handleRoleInfo(resc, preCheck, status, msg, meta, netResult));
    }

    /** 每秒轮询一次，直到新网络出现、被管理员拒绝或30秒超时 */
    private void pollForNetwork(final PullStatus.ResultCallback resc, final UniId networkId, int status, String msg, Http.Meta meta, Http.Result netResult)
    {
        // Transport failures are passed through unchanged and no polling starts.
        if (status != PullStatus.OK)
        {
            if (resc != null)
            {
                resc.Ret(status, msg, null);
            }
            return;
        }
        
        // Server errors become the code's message with any detail appended in parentheses; message
        // "M" with detail "D" becomes "M(D)".
        if (netResult.code != ErrorCodes.Common.OK)
        {
            String errMsg = ErrorCodes.getMessage(netResult.code);
            if (netResult.detail != null && netResult.detail.length() > 0)
            {
                errMsg += "(" + netResult.detail + ")";
            }

            // 这些错误码暂不做额外处理
            if (netResult.code == ErrorCodes.Share.REJECTED)
            {
            }
            if (netResult.code == ErrorCodes.Join.DUPLICATE)
            {
            }
            if (resc != null)
            {
                resc.Ret(netResult.code, errMsg, null);
            }
            return;
        }

        // Shared with the periodic task, so that after any outcome is reported the next run
        // cancels the task.
        final AtomicBoolean done = new AtomicBoolean(false);

        // First run after one second, then one run each second.
        Scheduler.getInstance().schedule(new Runnable()
        {
            // Captured when the task is created, so the 30-second limit counts from scheduling.
            final long startTime = System.currentTimeMillis();

            @Override
            public void run()
            {
                if (done.get())
                {
                    // The task cancels itself on the run after done is set, because the run that
                    // reports an outcome only returns.
                    Scheduler.getInstance().cancel(this);
                    return;
                }

                // Success means the network now appears in CoreData; the result is a token-style
                // SharedNetwork built from its id and role.
                GlobalNetwork newNet = CoreData.getInstance().networks.getNetwork(networkId);
                if (newNet != null)
                {
                    done.set(true);

                    SharedNetwork sn = new SharedNetwork(newNet.getNetId(), newNet.getRole());
                    if (resc != null)
                    {
                        resc.Ret(PullStatus.OK, "Done", sn);
                    }
                    return;
                }
                else if (networkId.equals(managerId))
                {
                    done.set(true);
                    if (resc != null)
                    {
                        resc.Ret(PullStatus.ERROR_REJECTED, "Manager rejected.", null);
                    }
                    return;
                }
                else if (System.currentTimeMillis() - startTime >= 30000)
                {
                    done.set(true);
                    if (resc != null)
                    {
                        resc.Ret(PullStatus.ERROR_TIMEOUT, "Timeout", null);
                    }
                    return;
                }
            }
        }, 1000, 1000);
    }

    /** 处理按分享ID查询角色信息的返回结果 */
    private static void handleRoleInfo(final PullStatus.ResultCallback resc, UserJoinPrecheck jpc,
                                       int status, String msg, Http.Meta meta, Http.Result netResult)
    {
        // Transport and server errors are handled as in pollForNetwork; on success the reply's
        // userRoleInfo is turned into a token SharedNetwork.
        if (status != PullStatus.OK)
        {
            if (resc != null)
            {
                resc.Ret(status, msg, null);
            }
            return;
        }
        
        if (netResult.code != ErrorCodes.Common.OK)
        {
            String errMsg = ErrorCodes.getMessage(netResult.code);
            if (netResult.detail != null && netResult.detail.length() > 0)
            {
                errMsg += "(" + netResult.detail + ")";
            }

            // 这些错误码暂不做额外处理
            if (netResult.code == ErrorCodes.Share.CANCELED)
            {
            }
            else if (netResult.code == ErrorCodes.Share.REJECTED)
            {
            }
            else if (netResult.code == ErrorCodes.Join.DUPLICATE)
            {
            }

            if (resc != null)
            {
                resc.Ret(netResult.code, errMsg, null);
            }
            return;
        }

        // The validity check further down uses this id from the precheck object, while sn.netId is
        // taken from the reply.
        UniId netId = jpc.netId;
        SharedNetwork sn = null;

        try
        {
            JSONObject roleInfo = netResult.getJson().getJSONObject("userRoleInfo");
            String role = roleInfo.getString("role");
            sn = new SharedNetwork(netId, role);
            sn.shareId  = jpc.tokenId;
            // Accepts either key spelling, networkID or networkId.
            sn.netId = new UniId(roleInfo.getString(roleInfo.has("networkID")?"networkID":"networkId"));

            JSONObject jObj = roleInfo.getJSONObject("shareConfig");
            sn.shareConfig.shareType = jObj.getString("type");
            // startUtc is set to the local time when the reply is handled, while endUtc comes from
            // the server.
            sn.shareConfig.startUtc  = System.currentTimeMillis();
            sn.shareConfig.endUtc    = jObj.getLong("endUtc");
        }
        catch (JSONException e)
        {
            // Any missing key or wrong type in userRoleInfo ends here and is reported as a parse
            // error.
            e.printStackTrace();
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_DATA_PARSE, "Cannot parse returned roleInfo: " + jpc.roleInfo, null);
            }
            return;
        }

        if (netId == null || !netId.isValid())
        {
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_DATA_PARSE, "Cannot parse networkID from returned roleInfo: " + jpc.roleInfo, null);
            }
            return;
        }

        if (resc != null)
        {
            // On success the original status and message are forwarded with the filled
            // SharedNetwork.
            resc.Ret(status, msg, sn);
        }
    }

    /** 处理分享请求的返回结果，成功后生成分享字符串 */
    private static void handleShareString(final PullStatus.ResultCallback resc, SharedNetwork sn,
                                          int status, String msg, Http.Meta meta, Http.Result netResult)
    {
        // Runs after the ShareRequest for a token share; the URL is built only after the server
        // reports OK.
        if (status != PullStatus.OK)
        {
            if (resc != null)
            {
                resc.Ret(status, msg, null);
            }
            return;
        }
        
        if (netResult.code != ErrorCodes.Common.OK)
        {
            if (resc != null)
            {
                // A server failure is reported as a parse error carrying the server's message.
                resc.Ret(PullStatus.ERROR_DATA_PARSE, netResult.message, null);
            }
            return;
        }
        
        String shareString = sn.buildShareUrl();
        if (resc != null)
        {
            if (shareString != null)
            {
                resc.Ret(status, msg, shareString);
            }
            else
            {
                resc.Ret(PullStatus.ERROR_DATA_PACK, "Failed to generate shareString: " + shareString, null);
            }
        }
    }

    /**
     * The LOCAL user id cannot share, and a null share or invalid netId fails with
     * ERROR_INVALID_PARAM. packetId is stored on the share before branching, so it appears in
     * non-token URLs.
     */
    public void generateShareString(SharedNetwork share, String packetId,
                                    final PullStatus.ResultCallback<String> resc)
    {
        if (UniId.LOCAL.equals(getLocalUserId()))
        {
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_DATA_PARSE, "Local user's network cannot be shared!", null);
            }
            return;
        }

        if (share == null || share.netId == null || !share.netId.isValid())
        {
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_INVALID_PARAM, "please ensure input is valid: config, netID must be valid.", null);
            }
            return;
        }

        share.packageId = packetId;

        // Non-token shares need no server call and the callback fires synchronously; token shares
        // first send a ShareRequest and answer later.
        if (!share.isTokenShare())
        {
            String shareString = share.buildShareUrl();
            if (resc != null)
            {
                if (shareString != null)
                {
                    resc.Ret(PullStatus.OK, "Done", shareString);
                }
                else
                {
                    resc.Ret(PullStatus.ERROR_DATA_PACK, "Failed to generate shareString: " + shareString, null);
                }
            }
        }
        else
        {
            ShareRequest shareReq = new ShareRequest(share);
            shareReq.send((status, msg, meta, netResult) -> handleShareString(resc, share, status, msg, meta, netResult));
        }
    }
    
    /** 通过分享字符串加入网络<br/>
     * 
     * @param shareString - 分享字符串
     * @param native_packageId - 分享字符串中没有packageId时作为默认值<br/>
     * @param resc - 可以为NULL
     */
    public void joinNetwork(String shareString, String deviceName, String native_packageId,
                            final PullStatus.ResultCallback<SharedNetwork> resc)
    {
        // Same as joinNetworkWithOptions with test mode off.
        joinNetworkWithOptions(shareString, deviceName, native_packageId, false, resc);
    }
    public void joinNetworkWithOptions(String shareString, String deviceName, String native_packageId,
                         boolean test, final PullStatus.ResultCallback<SharedNetwork> resc)
    {
        // Refuses the LOCAL user, then decodes the string and picks the token or the direct join
        // path.
        if (UniId.LOCAL.equals(getLocalUserId()))
        {
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_DATA_PARSE, "Local user cannot join any network!", null);
            }
            return;
        }
        
        // A null result from decoding is treated as an invalid share string.
        String joinJson = ShareCodec.decode(shareString);
        if (joinJson == null)
        {
            if (resc != null)
            {
                resc.Ret(PullStatus.ERROR_INVALID_PARAM, "Please make sure shareString is valid: " + shareString, null);
            }
            return;
        }
        
        try
        {
            JSONObject joinInfo = new JSONObject(joinJson);
            // A tokenID marks a token share, which needs the precheck; otherwise the string
            // carries the full join details.
            if (joinInfo.has("tokenID"))
            {
                UniId joinId = new UniId(joinInfo.getString("tokenID"));
                awaitJoin(joinId, resc);
            }
            else
            {
                // userId and targetId are optional; netId is required, and a missing one throws a
                // JSONException that is handled below.
                UniId toUserId = joinInfo.has("userId") ? new UniId(joinInfo.getString("userId")) : null;
                UniId targetId = joinInfo.has("targetId") ? new UniId(joinInfo.getString("targetId")) : null;
                UniId netId  = new UniId(joinInfo.getString("netId"));
                // optString without a default gives an empty string when targetType is absent,
                // while authType defaults to null and is passed as the join role.
                String pTargetType = joinInfo.optString("targetType");
                String role = joinInfo.optString("authType", null);
                // The string's own packageId is used first; native_packageId fills in when it is
                // absent and is also sent separately.
                String packageId   = joinInfo.optString("packageId", native_packageId);
                // Test mode is on if either the caller or the share string asks for it.
                boolean testOpt    = joinInfo.optBoolean("test", false);

                sendJoinRequest(netId, toUserId, role, pTargetType, targetId, deviceName,
                                packageId, native_packageId,
                                test || testOpt,
                                resc);
            }
        }
        catch (JSONException e)
        {
            if (resc != null)
            {
                // Malformed JSON or a missing netId is reported as an invalid parameter.
                resc.Ret(PullStatus.ERROR_INVALID_PARAM, "May be shareString is broken...", null);
            }
            e.printStackTrace();
        }
    }

}
