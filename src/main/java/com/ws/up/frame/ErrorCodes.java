/*
 * Groups the server's result codes by area and turns any code into a message for display.
 */
package com.ws.up.frame;

/**
 * The codes the API server answers with, and their messages.
 */
public class ErrorCodes {
    public static class Common {
        public static final int OK = 0;
    }

    public static class Account {
        public static final int TAKEN = 1001;
        public static final int UNKNOWN = 1002;
    }

    public static class Share {
        public static final int REJECTED = 2001;
        public static final int CANCELED = 2002;
    }

    public static class Join {
        public static final int DUPLICATE = 3001;
    }

    /**
     * Codes not listed fall back to their number, so 4040 gives "Error 4040". Account.post
     * compares results against Common.OK, which has the same value 0 as PullStatus.OK.
     */
    public static String getMessage(int code) {
        switch (code) {
            case Common.OK:
                return "OK";
            case Account.TAKEN:
                return "Account already exists";
            case Account.UNKNOWN:
                return "Unknown account";
            case Share.REJECTED:
                return "Share rejected";
            case Share.CANCELED:
                return "Share canceled";
            case Join.DUPLICATE:
                return "Already joined";
            default:
                return "Error " + code;
        }
    }
}
