package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiRequest;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service for albums, their scenes, covers and subscriptions.
 */
public class AlbumService extends SeeneService {

    public AlbumService(ApiClient client) {
        super(client);
    }

    /**
     * Retrieves the album by the specified id.
     *
     * @param albumId album id
     * @return album
     */
    public Album getAlbum(long albumId) throws IOException {
        // The id is checked before any URI is built, so invalid ids never reach the network.
        checkAlbumId(albumId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId);
        ApiRequest request = createRequest();
        request.setUri(uri);
        request.setType(Album.class);
        return (Album) getClient().get(request).getBody();
    }

    /**
     * Retrieves the album by the specified short_code.
     *
     * @param shortCode album short_code
     * @return album
     */
    public Album getAlbum(String shortCode) throws IOException {
        checkAlbumShortCode(shortCode);
        StringBuilder uri = new StringBuilder("/albums");
        // The leading underscore separates a short code from a numeric id in the path, for example
        // "/albums/_abc".
        uri.append("/").append('_').append(shortCode);
        ApiRequest request = createRequest();
        request.setUri(uri);
        request.setType(Album.class);
        return (Album) getClient().get(request).getBody();
    }

    /**
     * Creates a new album.
     *
     * @param album album to create
     * @return created album
     * @throws IllegalArgumentException if the album is {@code null}
     */
    public Album createAlbum(Album album) throws IOException {
        // Unlike createFace, a null album is rejected instead of posting empty params.
        checkAlbum(album);
        return getClient().post("/albums", createAlbumParamsMap(album), Album.class);
    }

    /**
     * Edits an album specified with Album.
     *
     * @param album album
     * @return edited album
     * @throws IOException if something happened during editing
     * @throws IllegalArgumentException if the album is {@code null} or has no id
     */
    public Album editAlbum(Album album) throws IOException {
        checkAlbum(album);
        // The validated id is used for the path, so the PATCH always targets the album's own id.
        long albumId = checkAlbumId(album.getId());
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId);
        // The same params as creation are sent; null fields are left out and so stay unchanged on
        // the server.
        return getClient().patch(uri.toString(), createAlbumParamsMap(album), Album.class);
    }

    /**
     * Builds params from the album's non-null fields only; returns an empty map for a null album.
     */
    protected static Map<String, String> createAlbumParamsMap(Album album) {
        Map<String, String> params = new HashMap<String, String>();
        if (album != null) {
            if (album.getTitle() != null) {
                params.put("title", String.valueOf(album.getTitle()));
            }
            if (album.getDescription() != null) {
                params.put("description", String.valueOf(album.getDescription()));
            }
            if (album.isShared() != null) {
                params.put("shared", String.valueOf(album.isShared()));
            }
        }
        return params;
    }

    /**
     * Deletes an album.
     *
     * @param album album to delete
     */
    public void deleteAlbum(Album album) throws IOException {
        checkAlbum(album);
        long albumId = checkAlbumId(album.getId());
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId);
        getClient().delete(uri.toString());
    }

    /**
     * Adds a scene to be included into an album.
     *
     * @param albumId album id
     * @param sceneId scene id
     * @throws IOException if something happened during adding
     * @throws IllegalArgumentException if the album id or scene id is invalid
     */
    public void addScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/scene");
        // A null response type means the body of this post is not parsed.
        getClient().post(uri.toString(),
                Collections.singletonMap("scene_id", String.valueOf(sceneId)), null);
    }

    /**
     * Removes a scene from being included into an album.
     *
     * @param albumId album id
     * @param sceneId scene id
     * @throws IOException if something happened during removing
     * @throws IllegalArgumentException if the album id or scene id is invalid
     */
    public void removeScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/scene");
        // The scene id goes as a parameter on the delete, matching the shape used by addScene.
        getClient().delete(uri.toString(),
                Collections.singletonMap("scene_id", String.valueOf(sceneId)));
    }

    /**
     * Retrieves a list of albums for a given user.
     *
     * @param userId user id
     * @return a list of found albums
     * @throws IllegalArgumentException if the userId is invalid
     */
    public List<Album> getUserAlbums(long userId) throws IOException {
        // Loads every album page for the user into memory.
        return getAll(pageUserAlbums(userId));
    }

    /**
     * Creates a page interator to get all albums for a given user.
     *
     * @param userId user id
     * @return a page iterator to iterate through all albums of the given user
     * @throws IllegalArgumentException if the userId is invalid
     */
    public PageIterator<Album> pageUserAlbums(long userId) {
        return pageUserAlbums(userId, 20);
    }

    /**
     * Creates a page interator to get all albums for a given user.
     *
     * @param userId user id
     * @param size page size
     * @return a page iterator to iterate through all albums of the given user
     * @throws IllegalArgumentException if the userId is invalid
     */
    public PageIterator<Album> pageUserAlbums(long userId, int size) {
        return pageUserAlbums(userId, 1, size);
    }

    /**
     * Creates a page interator to get all albums for a given user.
     *
     * @param userId user id
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all albums of the given user
     * @throws IllegalArgumentException if the userId is invalid
     */
    public PageIterator<Album> pageUserAlbums(long userId, int start, int size) {
        // The user id is checked when the iterator is built, before any request is sent.
        checkUserId(userId);
        PagedRequest<Album> request = createPagedRequest(start, size);
        StringBuilder uri = new StringBuilder("/users");
        // Results in a path such as "/users/42/albums".
        uri.append("/").append(userId).append("/albums");
        request.setUri(uri);
        // Every album listing shares AlbumsContainer as its response shape.
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Retrieves a list of suggested albums.
     *
     * @return a list of suggested albums
     */
    public List<Album> getSuggestedAlbums() throws IOException {
        // Gathers all suggested albums across pages into one list.
        return getAll(pageSuggestedAlbums());
    }

    /**
     * Creates a page interator to retrieve a list of suggested albums.
     *
     * @return a page iterator to itearte through all suggested albums
     */
    public PageIterator<Album> pageSuggestedAlbums() {
        return pageSuggestedAlbums(20);
    }

    /**
     * Creates a page interator to retrieve a list of suggested albums.
     *
     * @param size page size
     * @return a page iterator to itearte through all suggested albums
     */
    public PageIterator<Album> pageSuggestedAlbums(int size) {
        return pageSuggestedAlbums(1, size);
    }

    /**
     * Creates a page interator to retrieve a list of suggested albums.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to itearte through all suggested albums
     */
    public PageIterator<Album> pageSuggestedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        String uri = "/albums/suggested";
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Retrieves a collection of featured albums.
     *
     * @return a list of featured albums
     */
    public List<Album> getFeaturedAlbums() throws IOException {
        // Gathers all featured albums across pages into one list.
        return getAll(pageFeaturedAlbums());
    }

    /**
     * Creates a page interator to get all featured albums.
     *
     * @return a page iterator to iterate through all featured albums
     */
    public PageIterator<Album> pageFeaturedAlbums() {
        return pageFeaturedAlbums(20);
    }

    /**
     * Creates a page interator to get all featured albums.
     *
     * @param size page size
     * @return a page iterator to iterate through all featured albums
     */
    public PageIterator<Album> pageFeaturedAlbums(int size) {
        return pageFeaturedAlbums(1, size);
    }

    /**
     * Creates a page interator to get all featured albums.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all featured albums
     */
    public PageIterator<Album> pageFeaturedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        String uri = "/albums/featured";
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Retrieves a collection of the user&apos;s subscribed albums.
     *
     * @return a list of subscribed albums
     */
    public List<Album> getSubscribedAlbums() throws IOException {
        // The listing belongs to the user behind the client; no user id is passed.
        return getAll(pageSubscribedAlbums());
    }

    /**
     * Creates a page interator to get all the user&apos;s subscribed albums.
     *
     * @return a page iterator to iterate through all subscribed albums
     */
    public PageIterator<Album> pageSubscribedAlbums() {
        return pageSubscribedAlbums(20);
    }

    /**
     * Creates a page interator to get all the user&apos;s subscribed albums.
     *
     * @param size page size
     * @return a page iterator to iterate through all subscribed albums
     */
    public PageIterator<Album> pageSubscribedAlbums(int size) {
        return pageSubscribedAlbums(1, size);
    }

    /**
     * Creates a page interator to get all the user&apos;s subscribed albums.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all subscribed albums
     */
    public PageIterator<Album> pageSubscribedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        String uri = "/albums/subscriptions";
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Subscribes a user to an album.
     *
     * @param albumId album id
     * @throws IOException if something happened during subscribing
     * @throws IllegalArgumentException if the album id is invalid
     */
    public void subscribe(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/subscription");
        // The post has no params or body; the path alone names the subscription.
        getClient().post(uri.toString());
    }

    /**
     * Unsubscribes a user from an album.
     *
     * @param albumId album id
     * @throws IOException if something happened during unsubscribing
     * @throws IllegalArgumentException if the album id is invalid
     */
    public void unsubscribe(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/subscription");
        // Uses the same path as subscribe; only the HTTP method differs.
        getClient().delete(uri.toString());
    }

    /**
     * Updates the cover scene for an album.
     *
     * @param albumId album id
     * @param sceneId the scene identifier
     * @throws IOException if something happened during updating
     * @throws IllegalArgumentException if the album id or scene id is invalid
     */
    public void updateCoverScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/cover");
        // The cover is changed by PATCH on "/albums/{id}/cover" with the scene id; the reply is
        // not parsed.
        getClient().patch(uri.toString(),
                Collections.singletonMap("scene_id", String.valueOf(sceneId)), null);
    }

    /**
     * Removes the cover scene from an album.
     *
     * @param albumId album id
     * @throws IOException if something happened during removing
     * @throws IllegalArgumentException if the album id is invalid
     */
    public void removeCoverScene(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append("/").append(albumId).append("/cover");
        // Removing the cover needs no scene id; the album id alone names it.
        getClient().delete(uri.toString());
    }

    /**
     * Updates a user&apos;s personal album orderings.
     *
     * @param sortedAlbums an ordered list of albums to use for album sorting
     * @return a list of user&apos;s albums
     * @throws UnsupportedOperationException method not implemented yet
     */
    public List<Album> sortUserAlbums(List<Album> sortedAlbums) throws IOException {
        // Always throws; callers must not rely on this operation.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Updates a user&apos;s album subscriptions ordering.
     *
     * @param sortedAlbums an ordered list of albums to use for album sorting
     * @return a list of subscribed albums
     * @throws UnsupportedOperationException method not implemented yet
     */
    public List<Album> sortSubscribedAlbums(List<Album> sortedAlbums)
            throws IOException {
        // Always throws; callers must not rely on this operation.
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Response shape for album pages; the field names albums and meta must match the JSON keys.
     */
    private static class AlbumsContainer implements PageMetaProvider, ResourceProvider<Album> {
        private List<Album> albums;
        private PageMeta meta;

        @Override
        public List<Album> getResources() {
            return albums;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }
    }
}
