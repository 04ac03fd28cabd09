package com.taldarex.seene.api.client;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Thrown by a page iterator whose request for the next page failed; the cause is the
 * {@link IOException} of the request.
 */
public class NoSuchPageException extends NoSuchElementException {

    private static final long serialVersionUID = 6795637952359586293L;

    /**
     * Kept in its own field so getCause can return IOException without a cast.
     */
    private final IOException cause;

    public NoSuchPageException(IOException cause) {
        // A null cause throws NullPointerException here. The message is the cause's own.
        super(cause.getMessage());
        this.cause = cause;
    }

    @Override
    public IOException getCause() {
        return cause;
    }
}
