package com.taldarex.seene.android.picasso;

import android.net.Uri;

import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Downloader;

import java.io.IOException;

/**
 * Picasso's downloads go through the app's {@link OkHttpClient}, and so its HTTP cache, and carry
 * the app's user agent.
 */
public class SeeneDownloader implements Downloader {

    private final OkHttpClient client;
    private final String userAgent;

    public SeeneDownloader(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    public Response load(Uri uri, boolean localCacheOnly) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(uri.toString())
                .header("User-Agent", userAgent);
        if (localCacheOnly) {
            builder.cacheControl(CacheControl.FORCE_CACHE);
        }
        // execute() blocks, which Picasso allows because it calls load off the main thread.
        com.squareup.okhttp.Response response = client.newCall(builder.build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful()) {
            // Closing the unread body releases its connection before the error leaves.
            body.close();
            // With FORCE_CACHE and nothing cached, OkHttp answers 504, so a cache-only miss also
            // ends here.
            throw new ResponseException(response.code() + " " + response.message());
        }
        // A cached response the server revalidated also counts as coming from the cache.
        boolean fromCache = response.cacheResponse() != null;
        // contentLength is -1 when the server gives no length.
        return new Response(body.byteStream(), fromCache, body.contentLength());
    }

    /**
     * The client and its cache are the app's, shared with the API client, so they stay open.
     */
    @Override
    public void shutdown() {
    }
}
