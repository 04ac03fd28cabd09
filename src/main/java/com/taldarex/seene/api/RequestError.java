package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.List;

/**
 * The body of an error response of the API: a message and the field errors behind it.
 */
public class RequestError implements Serializable {

    private static final long serialVersionUID = -6907352010398526427L;

    /**
     * May be null. RequestException then reports a generic message with the status instead.
     */
    private String message;
    private List<FieldError> errors;

    public String getMessage() {
        return message;
    }

    public RequestError setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * May be null when the server gave no field errors.
     */
    public List<FieldError> getErrors() {
        return errors;
    }

    /**
     * The list is kept as given, not copied.
     */
    public RequestError setErrors(List<FieldError> errors) {
        this.errors = errors;
        return this;
    }
}
