package com.taldarex.seene.api.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public abstract class UrlUtils {

    /**
     * Appends the parameters as {@code key=value} pairs joined by '&' (and a leading '&' when the
     * builder already holds some), keys and values URL-encoded in UTF-8; a null value gives an
     * empty one. A null map adds nothing.
     */
    public static void addParams(Map<String, String> params, StringBuilder uri) {
        if (params == null) {
            return;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A non-empty builder gets '&' before each pair, including the first, whatever the
            // builder ends with.
            if (uri.length() > 0) {
                uri.append('&');
            }
            uri.append(encode(entry.getKey())).append('=');
            if (entry.getValue() != null) {
                uri.append(encode(entry.getValue()));
            }
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes form encoding, with spaces as '+'. A literal '+' is already %2B,
            // so only spaces change: "a b+c" becomes "a%20b%2Bc".
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
