/*
 * Sends a JSON body by POST on a shared pool of daemon threads and reports the outcome through a
 * callback that runs on that pool thread. The callback gets a PullStatus code, a message and the
 * HTTP code. It also gets a Result wrapping the reply object, but only after a 200 reply that
 * parses as JSON; every other handled path passes a null result.
 */
package com.ws.utils;

import com.ws.up.config.SysConfig;
import com.ws.up.frame.PullStatus;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to SysConfig.apiRoot + a path on a background thread. Every reply is a JSON object
 * with "code" (0 is OK), "message" and "detail" beside its data.
 */
public class Http {
    /**
     * In a cached pool, each post that finds no idle thread gets a new one, and daemon threads
     * don't keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "http");
        t.setDaemon(true);
        return t;
    });

    public interface Callback {
        void done(int status, String msg, Meta meta, Result result);
    }

    /** What the transport said: the HTTP status code. */
    public static class Meta {
        public final int httpCode;

        public Meta(int httpCode) {
            this.httpCode = httpCode;
        }
    }

    /** What the server said: its code, message, detail and the whole JSON reply. */
    public static class Result {
        public final int code;
        public final String message;
        public final String detail;
        private final JSONObject json;

        public Result(JSONObject json) {
            this.json = json;
            // A reply without "code" gets -1, so it never reads as the OK code 0.
            this.code = json.optInt("code", -1);
            this.message = json.optString("message", "");
            this.detail = json.optString("detail", "");
        }

        public JSONObject getJson() {
            return json;
        }

        public JSONObject json() {
            return json;
        }
    }

    public static void post(String path, JSONObject body, Callback cb) {
        executor.execute(() -> {
            // Stays 0 when the failure comes before a response code is read, so Meta shows 0 for
            // connect or write errors.
            int httpCode = 0;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(SysConfig.apiRoot + path).openConnection();
                // Ten seconds each for connecting and for waiting on data.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                httpCode = conn.getResponseCode();
                // Only a 200 body is read; any other status ends here without touching the reply
                // stream.
                if (httpCode != HttpURLConnection.HTTP_OK) {
                    cb.done(PullStatus.BAD_REPLY, "HTTP " + httpCode, new Meta(httpCode), null);
                    return;
                }
                String text;
                try (InputStream in = conn.getInputStream()) {
                    text = new String(FileUtil.readAll(in), StandardCharsets.UTF_8);
                }
                cb.done(PullStatus.OK, "OK", new Meta(httpCode), new Result(new JSONObject(text)));
            } catch (JSONException e) {
                cb.done(PullStatus.ERROR_DATA_PARSE, e.getMessage(), new Meta(httpCode), null);
            } catch (IOException e) {
                // Any I/O failure, not only a timeout, reaches the callback as ERROR_TIMEOUT with
                // the exception's text.
                cb.done(PullStatus.ERROR_TIMEOUT, String.valueOf(e), new Meta(httpCode), null);
            }
        });
    }
}
