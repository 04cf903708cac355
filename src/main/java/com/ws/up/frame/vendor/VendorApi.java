/*
 * Each vendor call is a Request subclass whose constructor fixes a path and the key for its id.
 * The body is built once in the constructor, and send only posts it. PullApi's GetRequest wraps
 * the callback so that it parses the reply's record first, which makes record readable inside the
 * callback.
 */
package com.ws.up.frame.vendor;

import com.ws.up.frame.ErrorCodes;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.UniId;
import com.ws.utils.Http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vendor calls of the API server: each posts the app id and one id, and the reply carries
 * the record under its own key.
 */
public class VendorApi {
    static class Request {
        private final String path;
        private final JSONObject body = new JSONObject();

        Request(String path, UniId appId, String idKey, UniId id) {
            this.path = path;
            try {
                // Both ids are sent as strings; a JSON error becomes an IllegalArgumentException
                // at construction, before any send.
                body.put("appId", appId.toString()).put(idKey, id.toString());
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public void send(Http.Callback cb) {
            Http.post(path, body, cb);
        }
    }

    public static class AppApi {
        public static class RunConfigRequest extends Request {
            public RunConfigRequest(UniId appId, UniId clientId) {
                // Unlike the other calls, this one sends its id under clientId instead of id.
                super("/vendor/runConfig", appId, "clientId", clientId);
            }
        }
    }

    public static class ProductApi {
        public static class GetRequest extends Request {
            public GetRequest(UniId appId, UniId productId) {
                super("/vendor/product", appId, "id", productId);
            }
        }
    }

    public static class BrandApi {
        public static class GetRequest extends Request {
            public GetRequest(UniId appId, UniId brandId) {
                super("/vendor/brand", appId, "id", brandId);
            }
        }
    }

    public static class PullApi {
        /** Sets record from a good reply before the callback runs. */
        public static class GetRequest extends Request {
            public volatile VendorStore.PullRecord record;

            public GetRequest(UniId appId, UniId vuid) {
                super("/vendor/pull", appId, "id", vuid);
            }

            @Override
            public void send(Http.Callback cb) {
                super.send((status, msg, meta, result) -> {
                    // record is null unless the status and the result code are OK and the reply
                    // contains a record object.
                    JSONObject json = status == PullStatus.OK && result.code == ErrorCodes.Common.OK
                            ? result.getJson().optJSONObject("record") : null;
                    try {
                        record = json == null ? null : new VendorStore.PullRecord(json);
                    } catch (JSONException e) {
                        record = null;
                    }
                    cb.done(status, msg, meta, result);
                });
            }
        }
    }
}
