package com.taldarex.seene.api.client;

import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the pages of a paged request, one request per page. A page ends the iteration
 * when its {@code meta} says it is the last one, or, without that, when it is empty or shorter
 * than the page size. A failed request throws {@link NoSuchPageException}.
 *
 * @param <V> the type of the listed resources
 */
public class PageIterator<V> implements Iterator<Collection<V>>, Iterable<Collection<V>> {

    /**
     * The same request object is reused, and next() changes its page.
     */
    private final PagedRequest<V> request;
    private final ApiClient client;
    private int nextPage;
    private boolean lastPage;

    public PageIterator(PagedRequest<V> request, ApiClient client) {
        this.request = request;
        this.client = client;
        // Starts from the request's current page, e.g. 3 if it was built with start 3.
        this.nextPage = request.getPage();
    }

    /**
     * The page the next call to {@link #next()} requests.
     */
    public int getNextPage() {
        return nextPage;
    }

    @Override
    public boolean hasNext() {
        return !lastPage;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Collection<V> next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Changes the caller's request. After iteration it holds the last page requested.
        request.setPage(nextPage);
        final Object body;
        try {
            body = client.get(request).getBody();
        } catch (IOException e) {
            // Unchecked, so a for-each loop does not declare it. nextPage is not advanced, so
            // calling next() again retries the same page.
            throw new NoSuchPageException(e);
        }
        Collection<V> resources = null;
        if (body instanceof ResourceProvider) {
            resources = ((ResourceProvider<V>) body).getResources();
        } else if (body instanceof Collection) {
            resources = (Collection<V>) body;
        }
        // A null or unrecognized body counts as an empty page, which ends iteration unless the
        // meta says otherwise.
        if (resources == null) {
            resources = Collections.emptyList();
        }
        final PageMeta meta = body instanceof PageMetaProvider ? ((PageMetaProvider) body).getPageMeta() : null;
        if (meta != null && meta.isLastPage() != null) {
            lastPage = meta.isLastPage();
        } else {
            // With size 20, a full page of 20 is not taken as the last, so one more request
            // follows, which may come back empty.
            lastPage = resources.size() < request.getPageSize();
        }
        nextPage++;
        return resources;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove not supported");
    }

    @Override
    public Iterator<Collection<V>> iterator() {
        // Returns itself, so the pages can be walked only once.
        return this;
    }
}
