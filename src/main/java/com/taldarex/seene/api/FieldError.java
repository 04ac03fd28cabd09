/*
 * Carries one numeric error code and message from an API response, with named constants for known
 * codes to compare against getCode. No equals or hashCode is defined, so two instances are equal
 * only when they are the same object.
 */
package com.taldarex.seene.api;

import java.io.Serializable;

/**
 * Representation of errors returned by Seene's API.
 * 
 */
public class FieldError implements Serializable {

    private static final long serialVersionUID = 5089026411807286048L;

    /**
     * Compare with getCode(), e.g. error.getCode() == FieldError.CODE_NOT_FOUND; the values are
     * not ordered or contiguous.
     */
    public static final int CODE_MISSING_ARGUMENT = 77;
    public static final int CODE_UNAUTHORIZED = 41;
    public static final int CODE_UNPROCESSABLE = 42;
    public static final int CODE_NOT_FOUND = 44;
    public static final int CODE_INVALID_CREDENTIALS = 66;
    public static final int CODE_APPLICATION_KEY = 1;
    public static final int CODE_TOKEN_EXPIRED = 2;
    public static final int CODE_INVALID_AUTHENTICATION = 3;
    public static final int CODE_USER_BLOCKED = 5;

    /**
     * A primitive int that defaults to 0 when never set, which matches none of the constants
     * above.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public FieldError setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public FieldError setMessage(String message) {
        this.message = message;
        return this;
    }
}
