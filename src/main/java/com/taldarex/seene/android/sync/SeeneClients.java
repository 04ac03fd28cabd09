package com.taldarex.seene.android.sync;

import android.content.Context;

import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiClientBuilder;
import com.taldarex.seene.api.client.ApiConstants;

import java.net.URI;

/**
 * Builds the app's clients of the web API.
 * <p>
 * The API address is the setting {@value #SETTING_API_URL} (a JVM system property), by default
 * the real host over https; the start command and the tests point it at the stand-in server on
 * 127.0.0.1 and its port.
 */
public final class SeeneClients {

    public static final String SETTING_API_URL = "seene.api.url";
    public static final String API_URL_DEFAULT = ApiConstants.PROTOCOL_HTTPS + "://" + ApiConstants.HOST_API_SEENE;

    /**
     * The client id and secret that sign every request; placeholders, like the crash-reporting key
     * in SeeneApp.
     */
    public static final String CLIENT_ID = "YOUR_API_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_API_CLIENT_SECRET";

    /**
     * Only static members. A call through reflection fails rather than creating an instance.
     */
    private SeeneClients() {
        throw new AssertionError();
    }

    /**
     * A client without a user, for signing up and logging in.
     */
    public static ApiClient newInstance(Context context) {
        return newInstance(context, null);
    }

    /**
     * A client that signs its requests for the user the provider gives (none when it gives null).
     * Each client adds a logging interceptor to the shared OkHttpClient (see ApiClientBuilder).
     */
    public static ApiClient newInstance(Context context, UserProvider userProvider) {
        // Read on every call, so a property set before a client is built takes effect for that
        // client.
        final URI url = URI.create(System.getProperty(SETTING_API_URL, API_URL_DEFAULT));
        // url.getPort() is -1 when the setting names no port, and it is passed on as is.
        final ApiClientBuilder builder = new ApiClientBuilder(url.getHost())
                .protocol(url.getScheme())
                .port(url.getPort())
                .accessClientId(CLIENT_ID)
                .secretAccessKey(CLIENT_SECRET);
        // Without a provider the requests are signed with the client id and secret only.
        if (userProvider != null) {
            builder.authorizedUserProvider(userProvider);
        }
        return builder.build();
    }
}
