package com.taldarex.seene.api.service;

import static com.taldarex.seene.api.client.SeeneConstants.FIELD_SCENE_ID;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_ALBUMS;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_COVER;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_FEATURED;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_SCENE;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_SUBSCRIPTION;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_SUBSCRIPTIONS;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_SUGGESTED;
import static com.taldarex.seene.api.client.SeeneConstants.SEGMENT_USERS;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.client.SeeneClient;
import com.taldarex.seene.api.client.SeeneRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Service for manipulating albums.
 */
public class AlbumService extends SeeneService {

    /**
     * Creates a new service.
     */
    public AlbumService() {
        super();
    }

    /**
     * Creates a new service.
     * 
     * @param client The client used to execute REST calls.
     */
    public AlbumService(SeeneClient client) {
        super(client);
    }

    /**
     * Returns the album for the specified album ID.
     * 
     * @param albumId The ID to retrieve.
     * @throws IllegalArgumentException if the ID is invalid.
     */
    public Album getAlbum(long albumId) throws IOException {
        // The ID is checked before any URL is built, so an invalid ID throws
        // IllegalArgumentException without a network call.
        checkAlbumId(albumId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId);
        SeeneRequest request = createRequest();
        request.setUri(url);
        request.setType(Album.class);
        // The body may be null when the server returns no content.
        return (Album) client.get(request).getBody();
    }

    /**
     * Creates a new album.
     * 
     * @param album The album to be created.
     * @throws IllegalArgumentException if the album is null.
     */
    public Album createAlbum(Album album) throws IOException {
        checkAlbum(album);
        return client.post(SEGMENT_ALBUMS, album, Album.class);
    }

    /**
     * Change an editable album's details.
     * 
     * @param album The album with updated details.
     * @throws IllegalArgumentException if the album or its ID is invalid.
     */
    public Album editAlbum(Album album) throws IOException {
        checkAlbum(album);
        // The ID checked is the one on the album itself, so an album without a valid ID cannot be
        // edited; the returned album is the server's copy, not the argument.
        long id = checkAlbumId(album.getId());
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(id);
        return client.patch(url.toString(), album, Album.class);
    }

    /**
     * Deletes the specified album.
     * 
     * @param album The album to be deleted.
     * @throws IllegalArgumentException if the album or its ID is invalid.
     */
    public void deleteAlbum(Album album) throws IOException {
        checkAlbum(album);
        // The album's ID decides what gets deleted, so a stale album object deletes by its stored
        // ID.
        long id = checkAlbumId(album.getId());
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(id);
        client.delete(url.toString());
    }

    /**
     * Adds an existing scene to an album.
     * 
     * @param albumId The album to which to add the scene.
     * @param sceneId The scene to add to the album.
     * @throws IllegalArgumentException if the album ID or the scene ID is invalid.
     */
    public void addScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        // Builds a path such as "/albums/7/scene"; the scene ID goes in the body, not in the path.
        url.append("/").append(albumId).append(SEGMENT_SCENE);

        // add scene_id param
        Map<String, String> data = Collections.singletonMap(FIELD_SCENE_ID, sceneId);

        // A null response type means no body is read back.
        client.post(url.toString(), data, null);
    }

    /**
     * Removes the specified scene from an album.
     * 
     * @param albumId The album from which to remove the scene.
     * @param sceneId The scene to remove from the album.
     * @throws IllegalArgumentException if the album ID or the scene ID is invalid.
     */
    public void removeScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId).append(SEGMENT_SCENE);

        // add scene_id param
        Map<String, String> data = Collections.singletonMap(FIELD_SCENE_ID, sceneId);

        // Removing a scene uses the same path as adding one; the HTTP method and the scene_id data
        // tell the two operations apart.
        client.delete(url.toString(), data);
    }

    /**
     * Returns a list of all albums of a user.
     * 
     * @param userId The user ID from which to retrieve the albums.
     * @throws IllegalArgumentException if the user ID is invalid.
     */
    public List<Album> getUserAlbums(long userId) throws IOException {
        // Fetches all pages, so for a user with many albums this makes several requests.
        return getAll(pageUserAlbums(userId));
    }

    /**
     * @see #getUserAlbums(long)
     */
    public PageIterator<Album> pageUserAlbums(long userId) {
        return pageUserAlbums(userId, 20);
    }

    /**
     * @see #getUserAlbums(long)
     */
    public PageIterator<Album> pageUserAlbums(long userId, int size) {
        return pageUserAlbums(userId, 1, size);
    }

    /**
     * @see #getUserAlbums(long)
     */
    public PageIterator<Album> pageUserAlbums(long userId, int start, int size) {
        // Unlike the other page methods, the ID is checked when the iterator is created, so a bad
        // ID fails at once instead of on the first page fetch.
        checkUserId(userId);
        PagedRequest<Album> request = createPagedRequest(start, size);
        StringBuilder uri = new StringBuilder(SEGMENT_USERS);
        uri.append("/").append(userId).append(SEGMENT_ALBUMS);
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Returns suggested albums for the current user.
     */
    public List<Album> getSuggestedAlbums() throws IOException {
        return getAll(pageSuggestedAlbums());
    }

    /**
     * @see #getSuggestedAlbums()
     */
    public PageIterator<Album> pageSuggestedAlbums() {
        return pageSuggestedAlbums(20);
    }

    /**
     * @see #getSuggestedAlbums()
     */
    public PageIterator<Album> pageSuggestedAlbums(int size) {
        return pageSuggestedAlbums(1, size);
    }

    /**
     * @see #getSuggestedAlbums()
     */
    public PageIterator<Album> pageSuggestedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        StringBuilder uri = new StringBuilder(SEGMENT_ALBUMS);
        // Builds "/albums/suggested"; the segment is appended with no ID in between.
        uri.append(SEGMENT_SUGGESTED);
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Not implemented; always returns null.
     */
    public List<Album> sortUserAlbums(List<Album> sortedAlbums) throws IOException {
        return null;
    }

    /**
     * Returns featured albums.
     */
    public List<Album> getFeaturedAlbums() throws IOException {
        return getAll(pageFeaturedAlbums());
    }

    /**
     * @see #getFeaturedAlbums()
     */
    public PageIterator<Album> pageFeaturedAlbums() {
        return pageFeaturedAlbums(20);
    }

    /**
     * @see #getFeaturedAlbums()
     */
    public PageIterator<Album> pageFeaturedAlbums(int size) {
        return pageFeaturedAlbums(1, size);
    }

    /**
     * @see #getFeaturedAlbums()
     */
    public PageIterator<Album> pageFeaturedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        StringBuilder uri = new StringBuilder(SEGMENT_ALBUMS);
        uri.append(SEGMENT_FEATURED);
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Returns albums the current user is subscribed to.
     */
    public List<Album> getSubscribedAlbums() throws IOException {
        return getAll(pageSubscribedAlbums());
    }

    /**
     * @see #getSubscribedAlbums()
     */
    public PageIterator<Album> pageSubscribedAlbums() {
        return pageSubscribedAlbums(20);
    }

    /**
     * @see #getSubscribedAlbums()
     */
    public PageIterator<Album> pageSubscribedAlbums(int size) {
        return pageSubscribedAlbums(1, size);
    }

    /**
     * @see #getSubscribedAlbums()
     */
    public PageIterator<Album> pageSubscribedAlbums(int start, int size) {
        PagedRequest<Album> request = createPagedRequest(start, size);
        StringBuilder uri = new StringBuilder(SEGMENT_ALBUMS);
        // The plural "/subscriptions" is used for listing, while the singular "/subscription"
        // after an album ID is used for subscribing and unsubscribing.
        uri.append(SEGMENT_SUBSCRIPTIONS);
        request.setUri(uri);
        request.setType(AlbumsContainer.class);
        return createPageIterator(request);
    }

    /**
     * Not implemented; always returns null.
     */
    public List<Album> sortSubscribedAlbums(List<Album> sortedAlbums) throws IOException {
        return null;
    }

    /**
     * Subscribes to an album.
     * 
     * @param albumId The album to which to subscribe.
     */
    public void subscribe(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId).append(SEGMENT_SUBSCRIPTION);
        // Both subscribing and unsubscribing use the same path; only the HTTP method differs.
        client.post(url.toString());
    }

    /**
     * Unsubscribe to an album.
     * 
     * @param albumId The album from which to unsubscribe.
     */
    public void unsubscribe(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId).append(SEGMENT_SUBSCRIPTION);
        client.delete(url.toString());
    }

    /**
     * Sets the cover scene of an album.
     * 
     * @param albumId The album whose cover scene is set.
     * @param sceneId The scene to use as the cover.
     */
    public void updateCoverScene(long albumId, String sceneId) throws IOException {
        checkAlbumId(albumId);
        checkSceneId(sceneId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId).append(SEGMENT_COVER);

        // add scene_id param
        Map<String, String> data = Collections.singletonMap(FIELD_SCENE_ID, sceneId);

        // Setting the cover uses PATCH with scene_id, while removing it uses DELETE on the same
        // path.
        client.patch(url.toString(), data, null);
    }

    /**
     * Removes a custom cover scene from an album.
     * 
     * @param albumId The album whose cover scene is removed.
     */
    public void removeCoverScene(long albumId) throws IOException {
        checkAlbumId(albumId);
        StringBuilder url = new StringBuilder(SEGMENT_ALBUMS);
        url.append("/").append(albumId).append(SEGMENT_COVER);
        client.delete(url.toString());
    }

    /**
     * Wrapper class for the JSON data.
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
