package com.taldarex.seene.api.service;

import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.Validation;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.client.SeeneClient;
import com.taldarex.seene.api.client.SeeneRequest;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Service to interact with the Users API.
 */
public class UserService extends SeeneService {
	/**
	 * Creates a Users API service with default credentials.
	 */
	public UserService() {
		super();
	}

	/**
	 * Creates a Users API service with the given seene client.
	 * 
	 * @param client
	 */
	public UserService(SeeneClient client) {
		super(client);
	}

	/**
	 * Retrieves a user.
	 * 
	 * GET /users/:user_id
	 * 
	 * @param userId
	 * @return a user
	 * @throws IOException
	 */
	public User getUser(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append('/').append(userId);
		// The builder goes to setUri directly, so "/users/42" is produced from userId 42.
		request.setUri(uri);
		request.setType(User.class);
		return (User) client.get(request).getBody();
	}

	/**
	 * Retrieves a user.
	 * 
	 * GET /users/@:username
	 * 
	 * @param username
	 * @return a user
	 * @throws IOException
	 */
	public User getUser(String username) throws IOException {
		checkUsername(username);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		// The "@" prefix selects lookup by username; "bob" becomes "/users/@bob". The name is
		// appended without encoding.
		uri.append("/").append("@").append(username);
		request.setUri(uri);
		request.setType(User.class);
		return (User) client.get(request).getBody();
	}

	/**
	 * Retrieves the current authenticated user.
	 * 
	 * GET /current_user
	 * 
	 * @return the current authenticated user
	 * @throws IOException
	 */
	public User getUser() throws IOException {
		SeeneRequest request = createRequest();
		request.setUri("/current_user");
		request.setType(User.class);
		return (User) client.get(request).getBody();

	}

	/**
	 * Creates a user.
	 * 
	 * POST /users
	 * 
	 * @param username
	 * @param email
	 * @param password
	 * @return the new user
	 * @throws IOException
	 */
	public User createUser(String username, String email, String password) throws IOException {
		// Each field is checked for null before length, so a null input fails with its own message
		// and not with a NullPointerException.
		if (username == null) {
			throw new IllegalArgumentException("Username cannot be null");
		}
		if (username.length() == 0) {
			throw new IllegalArgumentException("Username cannot be empty");
		}
		if (email == null) {
			throw new IllegalArgumentException("email cannot be null");
		}
		if (email.length() == 0) {
			throw new IllegalArgumentException("email cannot be empty");
		}
		if (password == null) {
			throw new IllegalArgumentException("Password cannot be null");
		}
		if (password.length() == 0) {
			throw new IllegalArgumentException("Password cannot be empty");
		}
		StringBuilder uri = new StringBuilder("/users");
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("email", email);
		params.put("password", password);
		// Fields go as post parameters, so the password stays out of the URI.
		return client.post(uri.toString(), params, User.class);
	}

	/**
	 * Builds the PATCH body from a user. A null user yields an empty map rather than an exception.
	 * Every field is put even when its getter returns null, so null values are passed to the
	 * client as they are.
	 */
	protected Map<Object, Object> createUserMap(User user) {
		Map<Object, Object> params = new HashMap<Object, Object>();
		if (user != null) {
			params.put("id", user.getId());
			params.put("username", user.getUsername());
			params.put("name", user.getName());
			params.put("email", user.getEmail());
			params.put("bio", user.getBio());
			params.put("avatar_url", user.getAvatarUrl());
			params.put("website_url", user.getWebsiteUrl());
			// The boolean is boxed into the map, which is why the map is typed Object to Object.
			params.put("private_profile", user.isPrivateProfile());
		}
		return params;
	}

	/**
	 * Edits the given user.
	 * 
	 * PATCH /current_user/profile
	 * 
	 * @param user
	 * @return the updated user
	 * @throws IOException
	 */
	public User editUser(User user) throws IOException {
		checkUser(user);
		String uri = "/current_user/profile";
		// The whole profile map is sent, so every field in it, including id, goes in each edit and
		// not only changed ones.
		return client.patch(uri, createUserMap(user), User.class);
	}

	/**
	 * Validates the given user.
	 * 
	 * GET /users/validate
	 * 
	 * @param user
	 * @return the user validation
	 * @throws IOException
	 */
	public Validation validateUser(User user) throws IOException {
		checkUser(user);
		SeeneRequest request = createRequest();
		String uri = "/users/validate";
		request.setUri(uri);
		request.setType(Validation.class);
		// Only the username is sent for validation; checkUser has already run, so user is not null
		// when getUsername is called.
		request.setParams(Collections.singletonMap("username", user.getUsername()));
		return (Validation) client.get(request).getBody();
	}

	/**
	 * Authenticates an user.
	 * 
	 * POST /users/authenticate
	 * 
	 * @param username
	 * @param password
	 * @return the authenticated user
	 * @throws IOException
	 */
	public User authUser(String username, String password) throws IOException {
		if (username == null) {
			throw new IllegalArgumentException("Username cannot be null");
		}
		if (username.length() == 0) {
			throw new IllegalArgumentException("Username cannot be empty");
		}
		if (password == null) {
			throw new IllegalArgumentException("Password cannot be null");
		}
		if (password.length() == 0) {
			throw new IllegalArgumentException("Password cannot be empty");
		}
		StringBuilder uri = new StringBuilder("/users/authenticate");
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		// Same parameter form as createUser; the reply is decoded as the authenticated User.
		return client.post(uri.toString(), params, User.class);
	}

	/**
	 * Updates the avatar of the current user.
	 * 
	 * PATCH /current_user/update_avatar
	 * 
	 * @param avatarUrl
	 * @return the updated user
	 * @throws IOException
	 */
	public User updateAvatar(String avatarUrl) throws IOException {
		if (avatarUrl == null) {
			throw new IllegalArgumentException("Avatar url cannot be null");
		}
		if (avatarUrl.length() == 0) {
			throw new IllegalArgumentException("Avatar url cannot be empty");
		}
		String uri = "/current_user/update_avatar";
		// The avatar value is sent under the "filename" key.
		return client.patch(uri, Collections.singletonMap("filename", avatarUrl), User.class);
	}

	/**
	 * Updates the cover scene of the current user.
	 * 
	 * @param sceneId
	 * @throws IOException
	 */
	public void updateCoverScene(String sceneId) throws IOException {
		checkSceneId(sceneId);
		String uri = "/current_user/cover";
		// A null response type is passed because this method returns nothing.
		client.patch(uri, Collections.singletonMap("scene_id", sceneId), null);
	}

	/**
	 * Removes the cover scene of the current user.
	 * 
	 * @throws IOException
	 */
	public void removeCoverScene() throws IOException {
		String uri = "/current_user/cover";
		// Clears the cover with a DELETE on the path that updateCoverScene patches, so no scene id
		// is needed.
		client.delete(uri);
	}

	protected PagedRequest<User> createFollowersRequest(int start, int size, long userId) {
		PagedRequest<User> request = createPagedRequest(start, size);
		// -1 is the sentinel for the current user, sent to /current_user/followers instead of
		// /users/-1/followers. Any other value, including 0, goes into the path as is, since no
		// user id check runs here.
		if (userId == -1l) {
			request.setUri("/current_user/followers");
		} else {
			StringBuilder uri = new StringBuilder("/users");
			uri.append("/").append(userId).append("/followers");
			request.setUri(uri);
		}
		request.setType(UsersContainer.class);
		return request;
	}

	protected PagedRequest<User> createFollowingRequest(int start, int size, long userId) {
		PagedRequest<User> request = createPagedRequest(start, size);
		// Same -1 sentinel as the followers request: it selects /current_user/followings, and
		// every other id is placed in the path unchecked.
		if (userId == -1l) {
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
	 * List the followers of the current user.
	 * 
	 * GET /current_user/followers
	 * 
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowers() throws IOException {
		// getAll walks every page of the iterator before returning, so one call makes as many
		// requests as there are pages.
		return getAll(pageFollowers());
	}

	/**
	 * List the followers of the current user.
	 * 
	 * GET /current_user/followers
	 * 
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowers() {
		// -1 carries through the overloads to createFollowersRequest, which maps it to the current
		// user's endpoint, and 20 users per page is used from page 1.
		return pageFollowers(-1l);
	}

	/**
	 * List the followers of an user.
	 * 
	 * GET /users/:user_id/followers
	 * 
	 * @param userId
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowers(long userId) throws IOException {
		return getAll(pageFollowers(userId));
	}

	/**
	 * List the followers of an user.
	 * 
	 * GET /users/:user_id/followers
	 * 
	 * @param userId
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowers(long userId) {
		// Default page size of 20, shared with the other paged listings in this service.
		return pageFollowers(userId, 20);
	}

	/**
	 * List the followers of an user.
	 * 
	 * GET /users/:user_id/followers
	 * 
	 * @param userId
	 * @param size
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowers(long userId, int size) {
		// Paging starts at page 1, so start is a page number rather than an item offset.
		return pageFollowers(userId, 1, size);
	}

	/**
	 * List the followers of an user.
	 * 
	 * GET /users/:user_id/followers
	 * 
	 * @param userId
	 * @param start
	 * @param size
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowers(long userId, int start, int size) {
		PagedRequest<User> request = createFollowersRequest(start, size, userId);
		return createPageIterator(request);
	}

	/**
	 * List the followings of the current user.
	 * 
	 * GET /current_user/followings
	 * 
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowing() throws IOException {
		return getAll(pageFollowing());
	}

	/**
	 * List the followings of the current user.
	 * 
	 * GET /current_user/followings
	 * 
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowing() {
		// -1 selects the current user's followings endpoint in createFollowingRequest.
		return pageFollowing(-1l);
	}

	/**
	 * List the followings of an user.
	 * 
	 * GET /users/:user_id/followings
	 * 
	 * @param userId
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowing(long userId) throws IOException {
		return getAll(pageFollowing(userId));
	}

	/**
	 * List the followings of an user.
	 * 
	 * GET /users/:user_id/followings
	 * 
	 * @param userId
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowing(long userId) {
		return pageFollowing(userId, 20);
	}

	/**
	 * List the followings of an user.
	 * 
	 * GET /users/:user_id/followings
	 * 
	 * @param userId
	 * @param size
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowing(long userId, int size) {
		// Starts at page 1, as with the followers listing.
		return pageFollowing(userId, 1, size);
	}

	/**
	 * List the followings of an user.
	 * 
	 * GET /users/:user_id/followings
	 * 
	 * @param userId
	 * @param start
	 * @param size
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowing(long userId, int start, int size) {
		PagedRequest<User> request = createFollowingRequest(start, size, userId);
		return createPageIterator(request);
	}

	/**
	 * Follows an user.
	 * 
	 * POST /users/:user_id/follow
	 * 
	 * @param userId
	 * @return the followed user
	 * @throws IOException
	 */
	public User follow(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/follow");
		request.setUri(uri);
		// The path comes from generateUri on the request and goes to post with no parameters.
		// Compare unfollow, which deletes the same path.
		return client.post(request.generateUri(), null, User.class);
	}

	/**
	 * Unfollows an user.
	 * 
	 * DELETE /users/:user_id/follow
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void unfollow(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/follow");
		request.setUri(uri);
		// DELETE on the same "/follow" path that follow posts to.
		client.delete(request.generateUri());
	}

	/**
	 * Approves a follow request received by an user.
	 * 
	 * POST /users/:user_id/approve
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void approveFollowRequestBy(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/approve");
		request.setUri(uri);
		// No body and no response type; only failure through IOException is reported.
		client.post(request.generateUri(), null, null);
	}

	/**
	 * Ignores a follow request received by an user.
	 * 
	 * POST /users/:user_id/ignore
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void ignoreFollowRequestBy(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/ignore");
		request.setUri(uri);
		client.post(request.generateUri(), null, null);
	}

	/**
	 * Blocks an user.
	 * 
	 * POST /users/:user_id/block
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void block(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/block");
		request.setUri(uri);
		client.post(request.generateUri(), null, null);
	}

	/**
	 * Unblocks an user.
	 * 
	 * DELETE /users/:user_id/block
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void unblock(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/block");
		request.setUri(uri);
		// DELETE on the same "/block" path that block posts to.
		client.delete(request.generateUri());
	}

	/**
	 * Reports an user.
	 * 
	 * POST /users/:user_id/report
	 * 
	 * @param userId
	 * @throws IOException
	 */
	public void report(long userId) throws IOException {
		checkUserId(userId);
		SeeneRequest request = createRequest();
		StringBuilder uri = new StringBuilder("/users");
		uri.append("/").append(userId).append("/report");
		request.setUri(uri);
		client.post(request.generateUri(), null, null);
	}

	/**
	 * List the followings requested.
	 * 
	 * GET /current_user/followings/requested
	 * 
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowingRequested() throws IOException {
		return getAll(pageFollowingRequested());
	}

	/**
	 * List the followings requested.
	 * 
	 * GET /current_user/followings/requested
	 * 
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowingRequested() {
		return pageFollowingRequested(20);
	}

	/**
	 * List the followings requested.
	 * 
	 * GET /current_user/followings/requested
	 * 
	 * @param size number of followings to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowingRequested(int size) {
		return pageFollowingRequested(1, size);
	}

	/**
	 * List the followings requested.
	 * 
	 * GET /current_user/followings/requested
	 * 
	 * @param start start page number
	 * @param size number of followings to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowingRequested(int start, int size) {
		// Fixed current-user path with no user id overload, unlike followers and followings.
		PagedRequest<User> request = createPagedRequest(start, size);
		request.setUri("/current_user/followings/requested");
		request.setType(UsersContainer.class);
		return createPageIterator(request);
	}

	/**
	 * List the followers requested.
	 * 
	 * GET /current_user/followers/requested
	 * 
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getFollowersRequested() throws IOException {
		return getAll(pageFollowersRequested());
	}

	/**
	 * List the followers requested.
	 * 
	 * GET /current_user/followers/requested
	 * 
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowersRequested() {
		return pageFollowersRequested(20);
	}

	/**
	 * List the followers requested.
	 * 
	 * GET /current_user/followers/requested
	 * 
	 * @param size number of followers to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowersRequested(int size) {
		return pageFollowersRequested(1, size);
	}

	/**
	 * List the followers requested.
	 * 
	 * GET /current_user/followers/requested
	 * 
	 * @param start start page number
	 * @param size number of followers to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageFollowersRequested(int start, int size) {
		PagedRequest<User> request = createPagedRequest(start, size);
		request.setUri("/current_user/followers/requested");
		request.setType(UsersContainer.class);
		return createPageIterator(request);
	}

	/**
	 * List the blocked users.
	 * 
	 * GET /current_user/blocked
	 * 
	 * @return a list of users
	 * @throws IOException
	 */
	public List<User> getBlocked() throws IOException {
		return getAll(pageBlocked());
	}

	/**
	 * List the blocked users.
	 * 
	 * GET /current_user/blocked
	 * 
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageBlocked() {
		return pageBlocked(20);
	}

	/**
	 * List the blocked users.
	 * 
	 * GET /current_user/blocked
	 * 
	 * @param size number of users to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageBlocked(int size) {
		return pageBlocked(1, size);
	}

	/**
	 * List the blocked users.
	 * 
	 * GET /current_user/blocked
	 * 
	 * @param start start page number
	 * @param size number of users to fetch per page
	 * @return an iterator to lazily load the pages
	 */
	public PageIterator<User> pageBlocked(int start, int size) {
		// Decoded as UsersContainer like the other user listings, so pages of blocked users have
		// the same shape.
		PagedRequest<User> request = createPagedRequest(start, size);
		request.setUri("/current_user/blocked");
		request.setType(UsersContainer.class);
		return createPageIterator(request);
	}

	/**
	 * Page shape decoded for every user listing here; its meta and users fields stay null unless
	 * the response deserializer fills them, so getResources can return null for a body without
	 * users.
	 */
	public static class UsersContainer implements PageMetaProvider, ResourceProvider<User> {
		private PageMeta meta;
		private List<User> users;

		@Override
		public List<User> getResources() {
			return users;
		}

		@Override
		public PageMeta getPageMeta() {
			return meta;
		}
	}
}
