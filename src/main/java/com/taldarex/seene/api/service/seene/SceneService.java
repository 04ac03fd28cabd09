/*
 * Wraps the scene endpoints of the remote API: fetching, creating, editing, deleting, reporting
 * and liking scenes, listing scenes by user, album, hashtag or timeline, and managing comments and
 * media links. Single-resource calls build a path under /scenes and hand it to the ApiClient
 * inherited from SeeneService. Some do this through an ApiRequest whose body is cast to the
 * expected type, others through the client's post, patch and delete helpers. Listing calls share
 * one pattern: a paged request gets a path and a container type and is wrapped in a PageIterator,
 * and each get* variant passes that iterator to getAll to collect the pages. Arguments go through
 * the inherited check* validators before any path is built.
 */
package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneMedia;
import com.taldarex.seene.api.SortOrder;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.ApiRequest;
import com.taldarex.seene.api.client.DateFormatter;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneService extends SeeneService {
    /**
     * Base path for the scene endpoints; the user, album, hashtag and comment routes below build
     * their own roots instead.
     */
    private static final String SCENE_URI = "/scenes";

    /**
     * Response shape for scene listings: exposes one page's scenes and its PageMeta through the
     * two provider interfaces, and is the type set on every scene-listing request in this class.
     */
    public static class ScenesContainer implements PageMetaProvider, ResourceProvider<Scene> {
        private List<Scene> scenes;
        private PageMeta meta;

        @Override
        public List<Scene> getResources() {
            return scenes;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }

    }

    /**
     * Same role as ScenesContainer but for comments; createComment also reads its POST response in
     * this shape and returns only the list.
     */
    public static class CommentsContainer implements PageMetaProvider, ResourceProvider<Comment> {
        private List<Comment> comments;
        private PageMeta meta;

        @Override
        public List<Comment> getResources() {
            return comments;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }
    }

    public SceneService(ApiClient client) {
        super(client);
    }

    /**
     * Validates the id, then issues a GET on /scenes/{id}; the body is cast to Scene because the
     * request type was set to Scene.class just before.
     */
    public Scene getScene(String sceneId) throws IOException {
        sceneId = checkSceneId(sceneId);
        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append('/').append(sceneId);

        ApiRequest request = createRequest();
        request.setUri(uri);
        request.setType(Scene.class);
        return (Scene) getClient().get(request).getBody();
    }

    /**
     * Sends only the scene's id as the identifier parameter, not the fields that
     * createSceneParamsMap builds. A null scene posts with null params instead of being rejected,
     * unlike the edit and delete calls.
     */
    public Scene createScene(Scene scene) throws IOException {
        Map<String, String> params = (scene == null ? null : Collections.singletonMap("identifier",
                String.valueOf(scene.getId())));
        return getClient().post(SCENE_URI, params, Scene.class);
    }

    /**
     * Builds the PATCH parameters for editScene. Each Scene field is added only when it is
     * non-null, so unset fields are left out of the request instead of being sent as empty values.
     * A null scene yields an empty map.
     */
    protected static Map<String, String> createSceneParamsMap(Scene scene, boolean finalize) {
        Map<String, String> params = new HashMap<String, String>();
        if (scene != null) {
            if (scene.getCaption() != null) {
                params.put("caption", String.valueOf(scene.getCaption()));
            }
            if (scene.getFlashLevel() != null) {
                params.put("flash_level", String.valueOf(scene.getFlashLevel()));
            }
            if (scene.getModelUrl() != null) {
                params.put("model_url", String.valueOf(scene.getModelUrl()));
            }
            if (scene.getPosterUrl() != null) {
                params.put("poster_url", String.valueOf(scene.getPosterUrl()));
            }
            if (scene.getOrientation() != null) {
                params.put("orientation", String.valueOf(scene.getOrientation()));
            }
            if (scene.getLocation() != null) {
                params.put("location", String.valueOf(scene.getLocation()));
            }
            if (scene.getLatitude() != null) {
                params.put("latitude", String.valueOf(scene.getLatitude()));
            }
            if (scene.getLongitude() != null) {
                params.put("longitude", String.valueOf(scene.getLongitude()));
            }
            if (scene.isShared() != null) {
                params.put("shared", String.valueOf(scene.isShared()));
            }
            if (scene.getCapturedAt() != null) {
                // captured_at goes through the shared DateFormatter instead of String.valueOf, so
                // the date is sent in that formatter's text form.
                params.put("captured_at", DateFormatter.getInstance().format(scene.getCapturedAt()));
            }
            if (scene.getFilterCode() != null) {
                params.put("filter_code", String.valueOf(scene.getFilterCode()));
            }
            if (scene.getImportSource() != null) {
                params.put("import_source", String.valueOf(scene.getImportSource()));
            }

            // The key is added only when finalize is true, so false leaves finalize out entirely
            // rather than sending finalize=false.
            if (finalize) {
                params.put("finalize", String.valueOf(finalize));
            }
        }
        return params;
    }

    /**
     * Edits without finalizing, so no finalize key is sent.
     */
    public Scene editScene(Scene scene) throws IOException {
        return editScene(scene, false);
    }

    /**
     * checkScene rejects a null scene. The scene's id is then appended to /scenes/ and its
     * non-null fields are sent as a PATCH, which returns the updated Scene.
     */
    public Scene editScene(Scene scene, boolean finalize) throws IOException {
        scene = checkScene(scene);
        String sceneId = scene.getId();

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId);

        return getClient().patch(uri.toString(), createSceneParamsMap(scene, finalize), Scene.class);
    }

    /**
     * Issues DELETE on /scenes/{id} for the given scene's id; nothing is returned.
     */
    public void deleteScene(Scene scene) throws IOException {
        scene = checkScene(scene);
        String sceneId = scene.getId();

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId);

        getClient().delete(uri.toString());
    }

    /**
     * POSTs to /scenes/{id}/report with no parameters and ignores any result.
     */
    public void reportScene(String sceneId) throws IOException {
        sceneId = checkSceneId(sceneId);

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/report");

        getClient().post(uri.toString());
    }

    /**
     * Liking and unliking share /scenes/{id}/likes and differ only in POST versus DELETE; the like
     * returns the Scene from the response.
     */
    public Scene likeScene(String sceneId) throws IOException {
        sceneId = checkSceneId(sceneId);

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/likes");

        return getClient().post(uri.toString(), null, Scene.class);
    }

    public void unlikeScene(String sceneId) throws IOException {
        sceneId = checkSceneId(sceneId);

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/likes");

        getClient().delete(uri.toString());
    }

    /**
     * Shared by the three user-scene listings: page and size go to createPagedRequest and the path
     * is /users/{userId}/scenes. Callers validate userId first and may add a filter parameter to
     * the returned request.
     */
    protected PagedRequest<Scene> createUserScenesRequest(long userId, int page, int size) {
        PagedRequest<Scene> request = createPagedRequest(page, size);

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/scenes");

        request.setUri(uri);
        request.setType(ScenesContainer.class);
        return request;
    }

    /**
     * Passes the default iterator (page 1, size 20) to getAll. The same chain of get → page(id) →
     * page(id, size) → page(id, page, size) repeats for each listing below.
     */
    public List<Scene> getUserScenes(long userId) throws IOException {
        return getAll(pageUserScenes(userId));
    }

    public PageIterator<Scene> pageUserScenes(long userId) {
        return pageUserScenes(userId, 20);
    }

    public PageIterator<Scene> pageUserScenes(long userId, int size) {
        return pageUserScenes(userId, 1, size);
    }

    public PageIterator<Scene> pageUserScenes(long userId, int page, int size) {
        userId = checkUserId(userId);
        return createPageIterator(createUserScenesRequest(userId, page, size));
    }

    public List<Scene> getUserPrivateScenes(long userId) throws IOException {
        return getAll(pageUserPrivateScenes(userId));
    }

    public PageIterator<Scene> pageUserPrivateScenes(long userId) {
        return pageUserPrivateScenes(userId, 20);
    }

    public PageIterator<Scene> pageUserPrivateScenes(long userId, int size) {
        return pageUserPrivateScenes(userId, 1, size);
    }

    public PageIterator<Scene> pageUserPrivateScenes(long userId, int page, int size) {
        userId = checkUserId(userId);
        PagedRequest<Scene> request = createUserScenesRequest(userId, page, size);
        // Same path as pageUserScenes, narrowed by a single only_private=true parameter.
        request.setParams(Collections.singletonMap("only_private", String.valueOf(true)));
        return createPageIterator(request);
    }

    public List<Scene> getUserPublicScenes(long userId) throws IOException {
        return getAll(pageUserPublicScenes(userId));
    }

    public PageIterator<Scene> pageUserPublicScenes(long userId) {
        return pageUserPublicScenes(userId, 20);
    }

    public PageIterator<Scene> pageUserPublicScenes(long userId, int size) {
        return pageUserPublicScenes(userId, 1, size);
    }

    public PageIterator<Scene> pageUserPublicScenes(long userId, int page, int size) {
        userId = checkUserId(userId);
        PagedRequest<Scene> request = createUserScenesRequest(userId, page, size);
        // Mirror of the private listing, with only_public=true instead.
        request.setParams(Collections.singletonMap("only_public", String.valueOf(true)));
        return createPageIterator(request);
    }

    public List<User> getLikes(String sceneId) throws IOException {
        return getAll(pageLikes(sceneId));
    }

    public PageIterator<User> pageLikes(String sceneId) {
        return pageLikes(sceneId, 20);
    }

    public PageIterator<User> pageLikes(String sceneId, int size) {
        return pageLikes(sceneId, 1, size);
    }

    /**
     * Lists the users who liked a scene from /scenes/{id}/likes, read through UserService's
     * container type rather than ScenesContainer.
     */
    public PageIterator<User> pageLikes(String sceneId, int page, int size) {
        sceneId = checkSceneId(sceneId);
        PagedRequest<User> request = createPagedRequest(page, size);
        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/likes");

        request.setUri(uri);
        request.setType(UserService.UsersContainer.class);
        return createPageIterator(request);
    }

    public List<Scene> getUserLikedScenes(long userId) throws IOException {
        return getAll(pageUserLikedScenes(userId));
    }

    public PageIterator<Scene> pageUserLikedScenes(long userId) {
        return pageUserLikedScenes(userId, 20);
    }

    public PageIterator<Scene> pageUserLikedScenes(long userId, int size) {
        return pageUserLikedScenes(userId, 1, size);
    }

    /**
     * Goes the other way from pageLikes: /users/{id}/likes yields the scenes this user liked, not
     * users.
     */
    public PageIterator<Scene> pageUserLikedScenes(long userId, int page, int size) {
        userId = checkUserId(userId);
        PagedRequest<Scene> request = createPagedRequest(page, size);
        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/likes");

        request.setUri(uri);
        request.setType(ScenesContainer.class);
        return createPageIterator(request);
    }

    public List<Scene> getTimelineScenes() throws IOException {
        return getAll(pageTimelineScenes());
    }

    public PageIterator<Scene> pageTimelineScenes() {
        return pageTimelineScenes(20);
    }

    public PageIterator<Scene> pageTimelineScenes(int size) {
        return pageTimelineScenes(1, size);
    }

    /**
     * No id to validate; the path is the fixed /scenes/timeline.
     */
    public PageIterator<Scene> pageTimelineScenes(int page, int size) {
        PagedRequest<Scene> request = createPagedRequest(page, size);
        request.setUri(SCENE_URI + "/timeline");
        request.setType(ScenesContainer.class);
        return createPageIterator(request);
    }

    public List<Scene> getAlbumScenes(long albumId) throws IOException {
        return getAll(pageAlbumScenes(albumId));
    }

    public PageIterator<Scene> pageAlbumScenes(long albumId) {
        return pageAlbumScenes(albumId, 20);
    }

    public PageIterator<Scene> pageAlbumScenes(long albumId, int size) {
        return pageAlbumScenes(albumId, 1, size);
    }

    /**
     * Negative album ids are rejected before the path /albums/{id}/scenes is built.
     */
    public PageIterator<Scene> pageAlbumScenes(long albumId, int page, int size) {
        albumId = checkAlbumId(albumId);
        StringBuilder uri = new StringBuilder("/albums");
        uri.append('/').append(albumId).append("/scenes");
        PagedRequest<Scene> request = createPagedRequest(page, size);
        request.setUri(uri);
        request.setType(ScenesContainer.class);
        return createPageIterator(request);
    }

    public List<Scene> getHashtagScenes(String hashtag) throws IOException {
        return getAll(pageHashtagScenes(hashtag));
    }

    public PageIterator<Scene> pageHashtagScenes(String hashtag) {
        return pageHashtagScenes(hashtag, 20);
    }

    public PageIterator<Scene> pageHashtagScenes(String hashtag, int size) {
        return pageHashtagScenes(hashtag, 1, size);
    }

    /**
     * Encodes the hashtag so it fits in one path segment. URLEncoder uses form encoding, so the +
     * it makes for spaces is rewritten as %20, and dots, which it leaves as they are, become %2E.
     * For example "summer fun.v2" becomes summer%20fun%2Ev2. A literal + in the input is already
     * encoded as %2B first, so the replace only touches spaces.
     */
    public PageIterator<Scene> pageHashtagScenes(String hashtag, int page, int size) {
        hashtag = checkHashtag(hashtag);
        StringBuilder uri = new StringBuilder("/hashtags");
        try {
            hashtag = URLEncoder.encode(hashtag, "UTF-8");
            hashtag = hashtag.replace("+", "%20");
            hashtag = hashtag.replace(".", "%2E");
        } catch (UnsupportedEncodingException e) {
            System.out.println("Could not encode hashtag using UTF-8");
        }
        uri.append("/").append(hashtag).append("/scenes");
        PagedRequest<Scene> request = createPagedRequest(page, size);
        request.setUri(uri);
        request.setType(ScenesContainer.class);
        return createPageIterator(request);
    }

    public List<Comment> getComments(String sceneId) throws IOException {
        return getAll(pageComments(sceneId));
    }

    public PageIterator<Comment> pageComments(String sceneId) {
        return pageComments(sceneId, 20);
    }

    public PageIterator<Comment> pageComments(String sceneId, int size) {
        return pageComments(sceneId, 1, size);
    }

    /**
     * Comments are requested newest first through a sort parameter taken from SortOrder.NEWEST.
     */
    public PageIterator<Comment> pageComments(String sceneId, int page, int size) {
        sceneId = checkSceneId(sceneId);
        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append('/').append(sceneId).append("/comments");
        PagedRequest<Comment> request = createPagedRequest(page, size);
        request.setUri(uri);
        request.setType(CommentsContainer.class);
        request.setParams(Collections.singletonMap("sort", SortOrder.NEWEST.toString()));
        return createPageIterator(request);
    }

    /**
     * Passes -1 so that no last_comment_id is sent.
     */
    public List<Comment> createComment(String sceneId, String body) throws IOException {
        return createComment(sceneId, body, -1);
    }

    /**
     * Rejects a null or empty body, then POSTs body to /scenes/{id}/comments, adding
     * last_comment_id when it is 0 or more. The response is read as a CommentsContainer and only
     * its list is returned; the page meta is dropped.
     */
    public List<Comment> createComment(String sceneId, String body, long lastCommentId) throws IOException {
        sceneId = checkSceneId(sceneId);
        if (body == null) {
            throw new IllegalArgumentException("Body cannot be null");
        } else if (body.length() == 0) {
            throw new IllegalArgumentException("Body cannot be empty");
        }

        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/comments");

        Map<String, String> params = new HashMap<String, String>();
        params.put("body", body);

        if (lastCommentId > -1) {
            params.put("last_comment_id", Long.toString(lastCommentId));
        }

        CommentsContainer container = getClient().post(uri.toString(), params, CommentsContainer.class);
        return container.getResources();
    }

    /**
     * Comments are addressed by their own id under /comments, not under their scene; generateUri
     * turns the ApiRequest into the path string for the DELETE.
     */
    public void deleteComment(long commentId) throws IOException {
        commentId = checkCommentId(commentId);
        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/comments");
        uri.append("/").append(commentId);
        request.setUri(uri);
        getClient().delete(request.generateUri());
    }

    /**
     * Builds the same path as deleteComment with /report appended, and sends it as a POST.
     */
    public void reportComment(long commentId) throws IOException {
        commentId = checkCommentId(commentId);
        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/comments");
        uri.append("/").append(commentId).append("/report");
        request.setUri(uri);
        getClient().post(request.generateUri());
    }

    /**
     * GETs /scenes/{id}/media_url with media_type passed through without any check, then casts the
     * body to SceneMedia.
     */
    public SceneMedia getSceneMedia(String sceneId, String mediaType) throws IOException {
        sceneId = checkSceneId(sceneId);
        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder(SCENE_URI);
        uri.append("/").append(sceneId).append("/media_url");
        request.setUri(uri);
        request.setType(SceneMedia.class);
        request.setParams(Collections.singletonMap("media_type", mediaType));
        return (SceneMedia) getClient().get(request).getBody();
    }

}
