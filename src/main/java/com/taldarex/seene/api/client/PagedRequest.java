package com.taldarex.seene.api.client;

import static com.taldarex.seene.api.client.ApiConstants.PARAM_PAGE;
import static com.taldarex.seene.api.client.ApiConstants.PARAM_PER_PAGE;

/**
 * A request for one page of a resource list: adds the {@code page} and {@code count} query
 * parameters before the request's own parameters (which setParams may replace).
 *
 * @param <V> the type of the listed resources
 */
public class PagedRequest<V> extends ApiRequest {

    private int page;
    private final int pageSize;

    /**
     * @param start the first page, from 1
     * @param size the number of resources per page
     */
    public PagedRequest(int start, int size) {
        this.page = start;
        this.pageSize = size;
    }

    public int getPage() {
        return page;
    }

    /**
     * PageIterator sets this before each page it requests.
     */
    public PagedRequest<V> setPage(int page) {
        this.page = page;
        return this;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    protected void addParams(StringBuilder uri) {
        // page and count come first, with no separator before them. With page 2 and size 20 the
        // two pairs carry 2 and 20, and the request's own parameters follow.
        uri.append(PARAM_PAGE).append('=').append(page);
        uri.append('&').append(PARAM_PER_PAGE).append('=').append(pageSize);
        // The builder is no longer empty here, so pairs appended through UrlUtils get a leading
        // '&'.
        super.addParams(uri);
    }
}
