package com.taldarex.seene.api.client;

import java.net.HttpURLConnection;

/**
 * A response received from the server.
 * 
 * @see SeeneClient#get(SeeneRequest)
 */
public class SeeneResponse {

    /**
     * The connection the response was read from, kept so headers such as Link, X-Next or X-Last
     * can be read later.
     */
    protected final HttpURLConnection response;

    protected final Object body;

    /**
     * Creates a new response.
     * 
     * @param response The response.
     * @param body The response body.
     */
    public SeeneResponse(HttpURLConnection response, Object body) {
        this.response = response;
        this.body = body;
    }

    /**
     * Returns the value of the specified response header.
     * 
     * @param name The header name.
     * @return The header's value, or null if it isn't present in the response.
     */
    public String getHeader(String name) {
        // Header lookup goes straight to the connection.
        return response.getHeaderField(name);
    }

    /**
     * Returns the parsed response body.
     * 
     * @return The deserialized response body, or null if it was empty.
     */
    public Object getBody() {
        return body;
    }
}
