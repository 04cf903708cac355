package com.ws.up.config;

/**
 * Process-wide settings: the API root the app talks to and the OEM identity.
 */
public class SysConfig {
    /** The API stand-in's default place on this machine; a region choice or a test moves it. */
    public static final String defaultApiRoot = "http://127.0.0.1:18080";
    public static volatile String apiRoot = defaultApiRoot;
    public static String oemName;
    public static String oemCode;
    public static String oemBinary;
    public static volatile boolean oemReady = false;
}
