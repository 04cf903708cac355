/*
 * Request statuses, with 0 for success, and the callbacks that receive them; Account passes a
 * non-OK status on with its message and a null result.
 */
package com.ws.up.frame;

public class PullStatus {
    public static final int OK = 0;
    public static final int DISABLED = 1;
    public static final int BAD_REPLY = 2;
    public static final int ERROR_REJECTED = 3;
    public static final int ERROR_TIMEOUT = 4;
    public static final int ERROR_DATA_PARSE = 5;
    public static final int ERROR_INVALID_PARAM = 6;
    public static final int ERROR_DATA_PACK = 7;

    public interface ResultCallback<T> {
        void Ret(int status, String message, T result);
    }

    public interface RunConfigCallback {
        void Ret(int status, String message);
    }
}
