package com.taldarex.seene.android.core;

import com.taldarex.seene.api.ResourceProvider;

import java.io.IOException;

/**
 * Loads a listing of resources one page at a time and holds what it has loaded.
 *
 * @param <E> type of the paged resources
 */
public interface ResourcePager<E> extends ResourceProvider<E> {

    /**
     * Loads the next page.
     *
     * @return true when the page held resources
     */
    boolean next() throws IOException;

    /**
     * Whether more pages may be loaded.
     */
    boolean hasNext();

    /**
     * Sets what hasNext() reports without loading a page. The return type allows calls to be
     * chained.
     */
    ResourcePager<E> forceSetHasNext(boolean hasNext);

    /**
     * Drops the loaded resources and starts again at the first page.
     */
    ResourcePager<E> reset() throws IOException;

    /**
     * Drops the loaded resources; the page stays where it is.
     */
    ResourcePager<E> clear() throws IOException;

    /**
     * Number of loaded resources.
     */
    int size();

    /**
     * The page the next call to {@link #next()} loads, starting at 1.
     */
    int getPage();

    /**
     * Sets the page the next call to next() loads. Pages count from 1, as in getPage().
     */
    ResourcePager<E> setPage(int page);

    /**
     * Number of pages each call to {@link #next()} loads.
     */
    int getCount();
}
