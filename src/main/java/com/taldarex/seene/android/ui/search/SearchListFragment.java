package com.taldarex.seene.android.ui.search;

import com.taldarex.seene.android.ui.util.PagedItemsListFragment;

/**
 * Paged list of the results of one search; the query comes in the fragment arguments.
 *
 * @param <E> the type of results.
 */
public abstract class SearchListFragment<E> extends PagedItemsListFragment<E> {

    /**
     * The query in the arguments, or null without one.
     */
    protected String getQuery() {
        // A fragment made without arguments also gives null instead of failing.
        return getArguments() != null
                ? getArguments().getString("com.taldarex.seene.android.core.extra.EXTRA_QUERY") : null;
    }
}
