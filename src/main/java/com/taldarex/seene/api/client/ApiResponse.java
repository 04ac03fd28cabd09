package com.taldarex.seene.api.client;

import java.net.HttpURLConnection;

/**
 * Response data from the Seene API combining headers and body.
 */
public class ApiResponse {

    /**
     * May be null: DefaultApiClient always builds responses with a null connection, so getHeader
     * then throws NullPointerException.
     */
    private final HttpURLConnection response;
    private final Object body;

    public ApiResponse(HttpURLConnection response, Object body) {
        this.response = response;
        this.body = body;
    }

    /**
     * Get a response header.
     *
     * @param name The name of the header to retrieve.
     * @return The value of the specified header field.
     */
    public String getHeader(String name) {
        return response.getHeaderField(name);
    }

    /**
     * Return the body of the response.
     *
     * @return The body of the response.
     */
    public Object getBody() {
        return body;
    }
}
