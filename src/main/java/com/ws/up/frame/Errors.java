/*
 * Generic result codes, grouped under Code.
 */
package com.ws.up.frame;

public class Errors {
    public static class Code {
        public static final int OK = 0;
        public static final int FAILED = 1;
        public static final int NOT_FOUND = 404;
    }
}
