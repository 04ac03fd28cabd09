/*
 * Carries an API error response as an IOException, so code that catches IOException also gets it.
 */
package com.taldarex.seene.api.client;

import com.taldarex.seene.api.RequestError;

import java.io.IOException;

/**
 * An error response of the API: its HTTP status and the {@link RequestError} of its body.
 */
public class RequestException extends IOException {

    private static final long serialVersionUID = -5021914337604125716L;

    private final RequestError error;
    private final int status;

    public RequestException(RequestError error, int status) {
        // A null error gives a null message, which getMessage replaces with a generic one.
        super(error != null ? error.getMessage() : null);
        this.error = error;
        this.status = status;
    }

    public RequestError getError() {
        return error;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        final String message = super.getMessage();
        // For example, the message "Not found" with status 404 gives "Not found (404)", and no
        // message gives "Request failed (404)".
        return message != null ? message + " (" + status + ")" : "Request failed (" + status + ")";
    }
}
