package com.oe.platform.android.util;

/**
 * An API server region: its name, the API root the app talks to, and its host.
 */
public class ApiRegion {
    private final String name;
    private final String apiRoot;
    private final String host;

    public ApiRegion(String name, String apiRoot, String host) {
        this.name = name;
        this.apiRoot = apiRoot;
        this.host = host;
    }

    public String getName() {
        return name;
    }

    public String getApiRoot() {
        return apiRoot;
    }

    public String getHost() {
        return host;
    }
}
