package com.taldarex.seene.api;

/**
 * Platform resources identifier provider.
 * 
 */
public interface IdProvider {

    /**
     * Typed as Object because implementors return different id types, such as Long or String.
     */
    Object getId();
}
