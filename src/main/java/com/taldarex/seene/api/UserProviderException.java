package com.taldarex.seene.api;

/**
 * Thrown by a {@link UserProvider} that cannot give the user.
 */
public class UserProviderException extends Exception {

    /**
     * Checked, so every caller of a UserProvider must catch or declare it.
     */
    private static final long serialVersionUID = 8230442561270962011L;

    public UserProviderException(String message) {
        super(message);
    }

    public UserProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
