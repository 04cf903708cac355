package com.ws.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Reads the body back out of a share URL (baseUrl + "?body=" + URL-encoded JSON).
 */
public class ShareCodec {
    private static final String BODY = "?body=";

    /**
     * The JSON body of a share URL, or null when the string is no share URL.
     */
    public static String decode(String shareUrl) {
        int at = shareUrl == null ? -1 : shareUrl.indexOf(BODY);
        if (at < 0) {
            return null;
        }
        try {
            return URLDecoder.decode(shareUrl.substring(at + BODY.length()), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return null;
        }
    }
}
