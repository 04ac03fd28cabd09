/*
 * Searches users and hashtags by a text query. Each search builds a paged request on a /search
 * path with the query as a parameter and wraps it in a PageIterator, and the search* variants pass
 * that iterator to getAll. User results reuse UserService's container type, while hashtag results
 * use the nested HashtagsContainer.
 */
package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchService extends SeeneService {

    /**
     * Response shape for hashtag search pages; exposes the hashtags and the page meta through the
     * provider interfaces.
     */
    public static class HashtagsContainer implements PageMetaProvider, ResourceProvider<Hashtag> {
        private List<Hashtag> hashtags;
        private PageMeta meta;

        @Override
        public List<Hashtag> getResources() {
            return hashtags;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }
    }

    public SearchService(ApiClient client) {
        super(client);
    }

    public List<User> searchUsers(String query) throws IOException {
        return getAll(pageUsers(query));
    }

    public PageIterator<User> pageUsers(String query) {
        return pageUsers(query, 20);
    }

    public PageIterator<User> pageUsers(String query, int size) {
        return pageUsers(query, 1, size);
    }

    /**
     * Rejects a null or empty query, then targets /users/search with query as the only parameter.
     */
    public PageIterator<User> pageUsers(String query, int page, int size) {
        query = checkQuery(query);

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/search");

        PagedRequest<User> request = createPagedRequest(page, size);
        request.setUri(uri);
        request.setType(UserService.UsersContainer.class);
        request.setParams(Collections.singletonMap("query", query));
        return createPageIterator(request);
    }

    public List<Hashtag> searchHashtags(String query) throws IOException {
        return getAll(pageHashtags(query));
    }

    public List<Hashtag> searchHashtags(String query, boolean includeEmpty) throws IOException {
        return getAll(pageHashtags(query, includeEmpty));
    }

    /**
     * Defaults are empty hashtags excluded and 20 results per page.
     */
    public PageIterator<Hashtag> pageHashtags(String query) {
        return pageHashtags(query, false, 20);
    }

    public PageIterator<Hashtag> pageHashtags(String query, boolean includeEmpty) {
        return pageHashtags(query, includeEmpty, 20);
    }

    /**
     * Hashtag search takes no page argument and starts at page 1. Both query and include_empty are
     * sent, so a false includeEmpty goes out as include_empty=false rather than being omitted.
     */
    public PageIterator<Hashtag> pageHashtags(String query, boolean includeEmpty, int size) {
        query = checkQuery(query);

        StringBuilder uri = new StringBuilder("/hashtags");
        uri.append("/search");

        PagedRequest<Hashtag> request = createPagedRequest(1, size);
        request.setUri(uri);
        Map<String, String> params = new HashMap<>();
        params.put("query", query);
        params.put("include_empty", Boolean.toString(includeEmpty));
        request.setParams(params);
        request.setType(HashtagsContainer.class);
        return createPageIterator(request);
    }
}
