package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.Validation;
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
 * Service operations over users in the site.
 */
public class UserService extends SeeneService {

    public UserService(ApiClient apiClient) {
        super(apiClient);
    }

    /**
     * Retrieves the user for a given ID.
     * 
     * @param userId
     *            the user ID
     * @return the User object holding all the user's details
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public User getUser(long userId) throws IOException {
        // checkUserId is inherited; it runs before any request is built, so a
        // rejected ID never reaches the client.
        checkUserId(userId);

        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/users");
        // The numeric ID forms the path, e.g. userId 42 gives "/users/42".
        uri.append('/').append(userId);

        request.setUri(uri);
        request.setType(User.class);
        return (User) getClient().get(request).getBody();
    }

    public User getUser(String username) throws IOException {
        checkUsername(username);

        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/users");
        // The username is appended as is, without URL encoding here.
        uri.append("/@").append(username);

        request.setUri(uri);
        request.setType(User.class);
        return (User) getClient().get(request).getBody();
    }

    /**
     * Retrieves user information for the currently logged in user.
     * 
     * @return the User object holding all the currently logged in user details
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public User getUser() throws IOException {
        // Takes no ID: the server resolves "/current_user" from the client's credentials, so this
        // only works for an authenticated client.
        ApiRequest request = createRequest();
        request.setUri("/current_user");
        request.setType(User.class);
        return (User) getClient().get(request).getBody();
    }

    /**
     * 
     * Returns the {@code User} that has just been created.
     * 
     * @param username
     *            the user's username.
     * @param email
     *            the user's email
     * @param password
     *            the clear text password.
     * @return the {@code User} that has just been created
     * @throws IOException
     *             if a REST API exception occurs
     */
    public User createUser(String username, String email, String password) throws IOException { // NOPMD
        // Each argument is checked for null before its length, because length() on null would
        // throw a NullPointerException instead of the IllegalArgumentException callers get here.
        if (username == null) {
            throw new IllegalArgumentException("Username cannot be null");
        } else if (username.length() == 0) {
            throw new IllegalArgumentException("Username cannot be empty");
        }

        if (email == null) {
            throw new IllegalArgumentException("email cannot be null");
        } else if (email.length() == 0) {
            throw new IllegalArgumentException("email cannot be empty");
        }

        if (password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        } else if (password.length() == 0) {
            throw new IllegalArgumentException("Password cannot be empty");
        }

        StringBuilder uri = new StringBuilder("/users");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("email", email);
        params.put("password", password);
        // The fields go as POST parameters, not in the URI, and the created user is read back from
        // the response.
        return getClient().post(uri.toString(), params, User.class);
    }

    /**
     * Builds PATCH parameters from only the non-null fields of the user, so a field left null is
     * omitted rather than sent empty. A null user gives an empty map.
     */
    protected Map<String, String> createUserMap(User user) {
        Map<String, String> params = new HashMap<String, String>();
        if (user != null) {
            if (user.getId() != null) {
                params.put("id", String.valueOf(user.getId()));
            }
            if (user.getUsername() != null) {
                params.put("username", String.valueOf(user.getUsername()));
            }
            if (user.getName() != null) {
                params.put("name", String.valueOf(user.getName()));
            }
            if (user.getEmail() != null) {
                params.put("email", String.valueOf(user.getEmail()));
            }
            if (user.getBio() != null) {
                params.put("bio", String.valueOf(user.getBio()));
            }
            if (user.getAvatarUrl() != null) {
                params.put("avatar_url", String.valueOf(user.getAvatarUrl()));
            }
            if (user.getWebsiteUrl() != null) {
                params.put("website_url", String.valueOf(user.getWebsiteUrl()));
            }
            // Boolean.toString gives "true" or "false" here.
            if (user.isPrivateProfile() != null) {
                params.put("private_profile", String.valueOf(user.isPrivateProfile()));
            }
        }
        return params;
    }

    /**
     * Returns the {@code User} that has just been edited.
     * 
     * @param entity
     *            the user to be updated
     * @return the {@code User} that has just been edited
     * @throws IOException
     *             if a REST API exception occurs
     */
    public User editUser(User entity) throws IOException {
        checkUser(entity);
        // Always edits the authenticated user's profile, whatever ID the entity holds; the ID is
        // only sent as a parameter.
        String uri = "/current_user/profile";
        return getClient().patch(uri, createUserMap(entity), User.class);
    }

    /**
     * 
     * Returns the {@code Validation} of the given user's username.
     * 
     * @param entity
     *            the user whose username is validated
     * @return the {@code Validation} returned by the server
     * @throws IOException
     *             if a REST API exception occurs
     */
    public Validation validateUser(User entity) throws IOException {
        checkUser(entity);

        ApiRequest request = createRequest();
        String uri = "/users/validate";

        request.setUri(uri);
        request.setType(Validation.class);
        // Only the username is sent. A null username becomes the literal string "null" through
        // String.valueOf.
        request.setParams(Collections.singletonMap("username", String.valueOf(entity.getUsername())));

        return (Validation) getClient().get(request).getBody();
    }

    /**
     * 
     * Returns the {@code User} that has just been authenticated.
     * 
     * @param username
     *            the user's username.
     * @param password
     *            the clear text password.
     * @return the {@code User} that has just been authenticated
     * @throws IOException
     *             if a REST API exception occurs
     */
    public User authUser(String username, String password) throws IOException { // NOPMD
        // Same null-then-empty order as createUser, for the same reason.
        if (username == null) {
            throw new IllegalArgumentException("Username cannot be null");
        } else if (username.length() == 0) {
            throw new IllegalArgumentException("Username cannot be empty");
        }

        if (password == null) {
            throw new IllegalArgumentException("Password cannot be null");
        } else if (password.length() == 0) {
            throw new IllegalArgumentException("Password cannot be empty");
        }

        StringBuilder uri = new StringBuilder("/users/authenticate");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        return getClient().post(uri.toString(), params, User.class);
    }

    /**
     * 
     * @param url
     *            the full url of the uploaded avatar
     * @return the updated {@code User} with the new avatar url
     * @throws IOException
     *             if a REST API exception occurs
     */
    public User updateAvatar(String url) throws IOException { // NOPMD
        if (url == null) {
            throw new IllegalArgumentException("Avatar url cannot be null");
        } else if (url.length() == 0) {
            throw new IllegalArgumentException("Avatar url cannot be empty");
        }

        String uri = "/current_user/update_avatar";
        // The server expects the avatar URL under the parameter name "filename".
        return getClient().patch(uri, Collections.singletonMap("filename", url), User.class);
    }

    /**
     * Sets a scene as user's profile cover background
     * 
     * @param sceneId
     *            id of the scene to use as cover
     * @throws IOException
     *             if a REST API exception occurs
     */
    public void updateCoverScene(String sceneId) throws IOException {
        // The scene ID is a String here, unlike the long user IDs.
        checkSceneId(sceneId);
        String uri = "/current_user/cover";
        // A null response type: the PATCH result is not read.
        getClient().patch(uri, Collections.singletonMap("scene_id", sceneId), null);
    }

    /**
     * Removes scene as user's profile cover background
     * 
     * @throws IOException
     *             if a REST API exception occurs
     */
    public void removeCoverScene() throws IOException { // NOPMD
        String uri = "/current_user/cover";
        // Clearing the cover is a DELETE on the same path that updateCoverScene patches.
        getClient().delete(uri);
    }

    // A userId of -1 stands for the currently logged in user
    protected PagedRequest<User> createFollowersRequest(int start, int size, long userId) {
        PagedRequest<User> request = this.createPagedRequest(start, size);
        if (userId == -1L) {
            request.setUri("/current_user/followers");
        } else {
            StringBuilder uri = new StringBuilder("/users");
            uri.append("/").append(userId).append("/followers");
            request.setUri(uri);
        }
        // The response is parsed as UsersContainer, which carries both the page of users and its
        // page meta.
        request.setType(UsersContainer.class);
        return request;
    }

    // A userId of -1 stands for the currently logged in user
    protected PagedRequest<User> createFollowingRequest(int start, int size, long userId) {
        PagedRequest<User> request = this.createPagedRequest(start, size);
        if (userId == -1L) {
            request.setUri("/current_user/followings");
        } else {
            StringBuilder uri = new StringBuilder("/users");
            uri.append("/").append(userId).append("/followings");
            request.setUri(uri);
        }
        request.setType(UsersContainer.class);
        return request;
    }

    /**
     * Fetches every page for the current user into one list, so a long follower list means many
     * requests.
     */
    public List<User> getFollowers() throws IOException {
        return getAll(pageFollowers());
    }

    public PageIterator<User> pageFollowers() {
        // -1 selects "/current_user/followers" in createFollowersRequest.
        return pageFollowers(-1L);
    }

    public List<User> getFollowers(long userId) throws IOException {
        return getAll(pageFollowers(userId));
    }

    public PageIterator<User> pageFollowers(long userId) {
        // Default page size is 20.
        return pageFollowers(userId, 20);
    }

    public PageIterator<User> pageFollowers(long userId, int size) {
        // Paging starts at page 1.
        return pageFollowers(userId, 1, size);
    }

    public PageIterator<User> pageFollowers(long userId, int start, int size) {
        PagedRequest<User> request = createFollowersRequest(start, size, userId);
        return createPageIterator(request);
    }

    public List<User> getFollowing() throws IOException {
        return getAll(pageFollowing());
    }

    public PageIterator<User> pageFollowing() {
        // -1 selects "/current_user/followings" in createFollowingRequest.
        return pageFollowing(-1L);
    }

    public List<User> getFollowing(long userId) throws IOException {
        return getAll(pageFollowing(userId));
    }

    public PageIterator<User> pageFollowing(long userId) {
        return pageFollowing(userId, 20);
    }

    public PageIterator<User> pageFollowing(long userId, int size) {
        return pageFollowing(userId, 1, size);
    }

    public PageIterator<User> pageFollowing(long userId, int start, int size) {
        PagedRequest<User> request = createFollowingRequest(start, size, userId);
        return createPageIterator(request);
    }

    /**
     * Follows the given user. This requires authentication.
     * 
     * @param userId
     *            id of user to follow
     * @return the follower object
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     * @see #unfollow(long)
     */
    public User follow(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/follow");
        request.setUri(uri);

        // generateUri renders the path built above. The POST sends no parameters.
        return getClient().post(request.generateUri(), null, User.class);
    }

    /**
     * Unfollow the given user. This requires authentication.
     * 
     * @param userId
     *            id of user to unfollow
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     * @see #follow(long)
     */
    public void unfollow(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();
        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/follow");
        // Same path as follow; the HTTP method alone decides follow or unfollow.
        request.setUri(uri);

        getClient().delete(request.generateUri());
    }

    /**
     * Approve follow request by given user. This requires authentication.
     * 
     * @param userId
     *            id of the requesting user
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public void approveFollowRequestBy(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/approve");
        request.setUri(uri);

        // A null response type: nothing is read back.
        getClient().post(request.generateUri(), null, null);
    }

    /**
     * Ignore follow request by given user. This requires authentication.
     * 
     * @param userId
     *            id of the requesting user
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public void ignoreFollowRequestBy(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/ignore");
        request.setUri(uri);

        getClient().post(request.generateUri(), null, null);
    }

    /**
     * Block given user. This requires authentication.
     * 
     * @param userId
     *            id of user to block
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public void block(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/block");
        request.setUri(uri);

        getClient().post(request.generateUri(), null, null);
    }

    /**
     * Unblock given user. This requires authentication.
     * 
     * @param userId
     *            id of user to unblock
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public void unblock(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/block");
        // Same path as block; DELETE reverses it.
        request.setUri(uri);

        getClient().delete(request.generateUri());
    }

    /**
     * Report given user. This requires authentication.
     * 
     * @param userId
     *            id of user to report
     * 
     * @throws IOException
     *             - If a REST API exception occurs
     */
    public void report(long userId) throws IOException {
        checkUserId(userId);

        ApiRequest request = createRequest();

        StringBuilder uri = new StringBuilder("/users");
        uri.append("/").append(userId).append("/report");
        request.setUri(uri);

        getClient().post(request.generateUri(), null, null);
    }

    /**
     * Follow requests the current user has sent that are still pending; all pages are fetched.
     */
    public List<User> getFollowingRequested() throws IOException {
        return getAll(pageFollowingRequested());
    }

    public PageIterator<User> pageFollowingRequested() {
        return pageFollowingRequested(20);
    }

    public PageIterator<User> pageFollowingRequested(int size) {
        return pageFollowingRequested(1, size);
    }

    public PageIterator<User> pageFollowingRequested(int start, int size) {
        PagedRequest<User> request = this.createPagedRequest(start, size);
        request.setUri("/current_user/followings/requested");
        request.setType(UsersContainer.class);
        return createPageIterator(request);
    }

    /**
     * Follow requests sent to the current user, which approveFollowRequestBy or
     * ignoreFollowRequestBy act on.
     */
    public List<User> getFollowersRequested() throws IOException {
        return getAll(pageFollowersRequested());
    }

    public PageIterator<User> pageFollowersRequested() {
        return pageFollowersRequested(20);
    }

    public PageIterator<User> pageFollowersRequested(int size) {
        return pageFollowersRequested(1, size);
    }

    public PageIterator<User> pageFollowersRequested(int start, int size) {
        PagedRequest<User> request = this.createPagedRequest(start, size);
        request.setUri("/current_user/followers/requested");
        request.setType(UsersContainer.class);
        return createPageIterator(request);
    }

    public List<User> getBlocked() throws IOException {
        return getAll(pageBlocked());
    }

    public PageIterator<User> pageBlocked() {
        return pageBlocked(20);
    }

    public PageIterator<User> pageBlocked(int size) {
        return pageBlocked(1, size);
    }

    public PageIterator<User> pageBlocked(int start, int size) {
        PagedRequest<User> request = this.createPagedRequest(start, size);
        request.setUri("/current_user/blocked");
        request.setType(UsersContainer.class);
        return createPageIterator(request);
    }

    /**
     * Response shape for paged user lists. Its fields are filled only by deserialization; it has
     * no setters.
     */
    public static class UsersContainer implements PageMetaProvider, ResourceProvider<User> {
        private PageMeta meta;
        private List<User> users;

        @Override
        public List<User> getResources() {
            // Returns the list as held, or null if the response had no users.
            return users;
        }

        @Override
        public PageMeta getPageMeta() {
            return meta;
        }

    }
}
