/*
 * Collects the fixed strings and numbers the client uses for hosts, paths, timeouts, charsets,
 * headers, query parameter names, buffer sizing and date patterns; the private constructor throws,
 * so the class cannot be instantiated.
 */
package com.taldarex.seene.api.client;

public class ApiConstants {

    private ApiConstants() {
        throw new AssertionError("No instances");
    }

    public static final String HOST_API_SEENE = "api.seene.co";
    public static final String SEGMENT_API = "/api";
    public static final String PROTOCOL_HTTPS = "https";
    /**
     * 15 000 ms to connect and 20 000 ms to read, applied to clients made by OkHttps.
     */
    public static final int CONNECT_TIMEOUT_MILLIS = 15 * 1000;
    public static final int READ_TIMEOUT_MILLIS = 20 * 1000;

    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String CHARSET_ISO_8859_1 = "ISO-8859-1";

    public static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Sent as the Accept header, giving application/vnd.seene.co; version=4,application/json.
     */
    public static final String CONTENT_TYPE_SCHEME_SEENE = "application/vnd.seene.co; version=4," +
            CONTENT_TYPE_JSON;

    public static final String AUTH_SCHEME_SEENE = "SEENE";
    public static final String USER_AGENT_DEFAULT = "SeeneJava/1.0.0";

    public static final String PARAM_SORT = "sort";
    public static final String PARAM_QUERY = "query";
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_PER_PAGE = "count";

    public static final int BUFFER_SIZE_DEFAULT = 8 * 1024;

    public static final String DATE_FORMAT_V2 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String DATE_FORMAT_V3 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

}
