/*
 * Base for API services: it holds one ApiClient, fixed at construction, and builds plain and paged
 * requests. Paged requests are wrapped in page iterators bound to that client. getAll drains an
 * iterator page by page into one list, and check probes whether a URI exists.
 */
package com.taldarex.seene.api.service;

import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiRequest;
import com.taldarex.seene.api.client.NoSuchPageException;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.client.RequestException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class ApiService {

    private final ApiClient client;

    public ApiService(ApiClient client) {
        // Rejecting null here lets every method call getClient() without its own null check.
        if (client == null) {
            throw new IllegalArgumentException("Client cannot be null");
        }
        this.client = client;
    }

    protected ApiClient getClient() {
        return client;
    }

    protected ApiRequest createRequest() {
        return new ApiRequest();
    }

    protected <V> PagedRequest<V> createPagedRequest() {
        // Defaults to page 1 with 20 items per page.
        return createPagedRequest(1, 20);
    }

    protected <V> PagedRequest<V> createPagedRequest(int start, int size) {
        return new PagedRequest<V>(start, size);
    }

    protected <V> PageIterator<V> createPageIterator(PagedRequest<V> request) {
        return new PageIterator<V>(request, getClient());
    }

    protected <V> List<V> getAll(PagedRequest<V> request) throws IOException {
        return getAll(createPageIterator(request));
    }

    protected <V> List<V> getAll(PageIterator<V> iterator) throws IOException {
        List<V> elements = new ArrayList<V>();
        try {
            // Each next() returns a whole page, so every page is appended in order until hasNext()
            // reports no more.
            while (iterator.hasNext()) {
                elements.addAll(iterator.next());
            }
        } catch (NoSuchPageException pageException) {
            // Unwraps the page failure so callers get the underlying I/O error rather than the
            // iterator's wrapper.
            throw pageException.getCause();
        }
        return elements;
    }

    /**
     * Checks if the specified resource is available by doing a GET request on
     * the URI. Returns {@code false} on a 404 response, rethrows any other
     * request error.
     */
    protected boolean check(String uri) throws IOException {
        try {
            // The response body is ignored, so any response that does not throw counts as the
            // resource existing.
            getClient().get(createRequest().setUri(uri));
            return true;
        } catch (RequestException e) {
            if (e.getStatus() == HttpURLConnection.HTTP_NOT_FOUND) {
                return false;
            }
            throw e;
        }
    }
}
