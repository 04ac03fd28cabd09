/*
 * Creates OkHttp clients with the connect and read timeouts from ApiConstants and an optional
 * response cache, and holds one client without a cache that builders share by default.
 */
package com.taldarex.seene.api.client;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

public class OkHttps {
    private static final OkHttpClient OK_HTTP_CLIENT = createOkHttpClient(null);

    private OkHttps() {
        throw new AssertionError();
    }

    /**
     * A null cache leaves the client without one; each call returns a new client.
     */
    public static OkHttpClient createOkHttpClient(Cache cache) {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(ApiConstants.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        okHttpClient.setReadTimeout(ApiConstants.READ_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        if (cache != null) {
            okHttpClient.setCache(cache);
        }
        return okHttpClient;
    }

    public static OkHttpClient getOkHttpClient() {
        return OK_HTTP_CLIENT;
    }

}
