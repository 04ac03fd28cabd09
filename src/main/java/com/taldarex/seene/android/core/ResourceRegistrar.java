package com.taldarex.seene.android.core;

import java.io.IOException;
import java.util.Collection;

/**
 * Keeps the resources a pager loads, such as a stored feed.
 *
 * @param <E> type of the resources
 */
public interface ResourceRegistrar<E> {

    /**
     * Keeps a whole collection of resources in one call. The kept collection is returned.
     */
    Collection<E> register(Collection<E> resources) throws IOException;

    E register(E resource) throws IOException;

    /**
     * The deregister overloads return a registrar, so calls can be chained.
     */
    ResourceRegistrar<E> deregister(Collection<E> resources) throws IOException;

    ResourceRegistrar<E> deregister(E resource) throws IOException;
}
