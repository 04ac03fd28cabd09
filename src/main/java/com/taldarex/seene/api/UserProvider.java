/*
 * Supplies a User on request, or throws UserProviderException.
 */
package com.taldarex.seene.api;

public interface UserProvider {
    User getUser() throws UserProviderException;
}
