/*
 * Collects connection, credential, serialization and logging settings for an API client and hands
 * them to DefaultApiClient, which reads these package-private fields directly when build() is
 * called. The constructor fills in defaults first: HTTPS, no explicit port, the shared Gson and
 * OkHttpClient instances, an 8 KB read buffer, the default user agent and a logger named after
 * ApiClient. Each setter checks its argument, overwrites one field and returns the builder, so
 * calls can be chained in any order before build().
 */
package com.taldarex.seene.api.client;

import com.google.gson.Gson;
import com.taldarex.seene.api.UserProvider;
import com.squareup.okhttp.OkHttpClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ApiClientBuilder {

    /**
     * Required and fixed at construction; the credentials and user provider have no default and
     * may stay null.
     */
    final String hostname;
    String secretAccessKey;
    String accessClientId;
    String protocol;
    int port;
    UserProvider userProvider;
    OkHttpClient okHttpClient;
    Gson gson;
    String userAgent;
    int bufferSize;
    Logger logger;

    public ApiClientBuilder(String hostname) {
        this.port = -1;
        this.bufferSize = ApiConstants.BUFFER_SIZE_DEFAULT;
        this.protocol = ApiConstants.PROTOCOL_HTTPS;
        this.gson = Gsons.getGson();
        this.okHttpClient = OkHttps.getOkHttpClient();
        this.logger = LoggerFactory.getLogger(ApiClient.class);
        this.userAgent = ApiConstants.USER_AGENT_DEFAULT;
        // Defaults are assigned before this check, but a failed check throws, so the half-built
        // builder never escapes.
        if (hostname == null) {
            throw new NullPointerException("hostname cannot be null");
        }
        if (hostname.isEmpty()) {
            throw new IllegalArgumentException("hostname cannot be empty");
        }
        this.hostname = hostname;
    }

    public ApiClientBuilder port(int port) {
        this.port = port;
        return this;
    }

    public ApiClientBuilder protocol(String protocol) {
        if (protocol == null) {
            throw new NullPointerException("protocol cannot be null");
        }
        if (protocol.isEmpty()) {
            throw new IllegalArgumentException("protocol cannot be empty");
        }
        this.protocol = protocol;
        return this;
    }

    public ApiClientBuilder secretAccessKey(String secretAccessKey) {
        if (secretAccessKey == null) {
            throw new NullPointerException("secretAccessKey cannot be null");
        }
        if (secretAccessKey.isEmpty()) {
            throw new IllegalArgumentException("secretAccessKey cannot be empty");
        }
        this.secretAccessKey = secretAccessKey;
        return this;
    }

    public ApiClientBuilder accessClientId(String accessClientId) {
        if (accessClientId == null) {
            throw new NullPointerException("accessClientId cannot be null");
        }
        if (accessClientId.isEmpty()) {
            throw new IllegalArgumentException("accessClientId cannot be empty");
        }
        this.accessClientId = accessClientId;
        return this;
    }

    public ApiClientBuilder okHttpClient(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            throw new NullPointerException("okHttpClient cannot be null");
        }
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * Replaces the shared Gson with a new instance; true writes null fields as JSON null, false
     * leaves them out.
     */
    public ApiClientBuilder serializeNulls(boolean serializeNulls) {
        this.gson = Gsons.createGson(serializeNulls);
        return this;
    }

    public ApiClientBuilder userAgent(String userAgent) {
        if (userAgent == null) {
            throw new NullPointerException("userAgent cannot be null");
        }
        if (userAgent.isEmpty()) {
            throw new IllegalArgumentException("userAgent cannot be empty");
        }
        this.userAgent = userAgent;
        return this;
    }

    public ApiClientBuilder authorizedUserProvider(UserProvider userProvider) {
        if (userProvider == null) {
            throw new NullPointerException("authorizedUserProvider cannot be null");
        }
        this.userProvider = userProvider;
        return this;
    }

    public ApiClientBuilder logger(Logger logger) {
        if (logger == null) {
            throw new NullPointerException("logger cannot be null");
        }
        this.logger = logger;
        return this;
    }

    /**
     * Zero or negative sizes are rejected because the value becomes the BufferedReader capacity
     * used when parsing response bodies.
     */
    public ApiClientBuilder bufferSize(int bufferSize) {
        if (bufferSize < 1) {
            throw new IllegalArgumentException("bufferSize must be greater than 0");
        }
        this.bufferSize = bufferSize;
        return this;
    }

    /**
     * Each call builds a separate client from the fields as they are now, so the builder can be
     * changed and used again.
     */
    public ApiClient build() {
        return new DefaultApiClient(this);
    }
}
