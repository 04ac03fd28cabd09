/*
 * Keeps users in a local ORMLite table in step with the remote user service. The get methods read
 * only the database, while refresh, edit and the follow calls pass service results through update.
 * Update merges a result into any stored row with the same id, saves it, publishes a change event
 * on the users queue and saves the cover scene through the scene store. Follow and unfollow first
 * change and publish the given user's counts, then restore and republish them if an IOException is
 * thrown later.
 */
package com.taldarex.seene.android.persistence;

import android.app.Application;
import android.text.TextUtils;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.core.feed.UsersFeedManager;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserEvent;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.ResponseFormat;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DefaultUserStore implements UserStore {

  private final Provider<Application> applicationProvider;
  private final Provider<SceneStore> sceneStoreProvider;
  private final Provider<UserService> userServiceProvider;
  private final Provider<SceneService> sceneServiceProvider;
  private final Provider<DatabaseHelper> databaseHelperProvider;
  private final FeedManagerCache feedManagerCache;
  private final Bus eventBus;

  public DefaultUserStore(Provider<Application> applicationProvider,
      Provider<SceneStore> sceneStoreProvider,
      Provider<UserService> userServiceProvider,
      Provider<SceneService> sceneServiceProvider,
      Provider<DatabaseHelper> databaseHelperProvider,
      FeedManagerCache feedManagerCache,
      Bus eventBus) {
    this.applicationProvider = applicationProvider;
    this.userServiceProvider = userServiceProvider;
    this.sceneServiceProvider = sceneServiceProvider;
    this.sceneStoreProvider = sceneStoreProvider;
    this.databaseHelperProvider = databaseHelperProvider;
    this.feedManagerCache = feedManagerCache;
    this.eventBus = eventBus;
  }

  @Override
  public User createIfNotExists(User user) throws IOException {
    try {
      // SQL errors surface as IOException. The argument is returned even when a row with its id
      // already existed and was left unchanged.
      Dao<User, Long> userDao = databaseHelperProvider.get().getUserDao();
      userDao.createIfNotExists(user);
      return user;
    } catch (SQLException e) {
      throw new IOException("Exception creating user with id: " + user.getId(), e);
    }
  }

  @Override
  public User get(User user) throws IOException {
    // The id is used when set, else a non-empty username. With neither, the argument comes back
    // unchanged, while a lookup that finds no row gives null.
    if (user.getId() != null) {
      user = get(user.getId().longValue());
    } else if (!TextUtils.isEmpty(user.getUsername())) {
      user = get(user.getUsername());
    }
    return user;
  }

  @Override
  public User get(long userID) throws IOException {
    try {
      Dao<User, Long> userDao = databaseHelperProvider.get().getUserDao();
      User user = userDao.queryForId(userID);
      if (user != null) {
        // refresh re-reads the row into this object, so an instance served from the DAO's object
        // cache still carries the stored column values.
        userDao.refresh(user);
      }
      return user;
    } catch (SQLException e) {
      throw new IOException("Exception getting user for id: " + userID, e);
    }
  }

  @Override
  public User get(String username) throws IOException {
    try {
      Dao<User, Long> userDao = databaseHelperProvider.get().getUserDao();
      QueryBuilder<User, Long> userQb = userDao.queryBuilder();
      // This is an exact username match: with several matching rows the first one returned wins,
      // and no match gives null. Unlike the id lookup, the result is not refreshed.
      userQb.where().eq("username", username);
      PreparedQuery<User> query = userQb.prepare();
      final List<User> users = userDao.query(query);
      if (!users.isEmpty()) {
        return users.get(0);
      } else {
        return null;
      }
    } catch (SQLException e) {
      throw new IOException("Exception getting user for username: " + username, e);
    }
  }

  @Override
  public User getCurrent() throws IOException {
    // No signed-in account gives null. An account with no stored user gets a new row holding just
    // the login name, saved through update without any service call.
    String login = AccountUtils.getLogin(applicationProvider.get());
    if (login == null) {
      return null;
    }
    User user = get(login);
    if (user == null) {
      user = new User().setUsername(login);
      user = update(user);
    }
    return user;
  }

  @Override
  public User refresh(String username) throws IOException {
    return refresh(new User().setUsername(username));
  }

  @Override
  public User refresh(long userId) throws IOException {
    return refresh(new User().setId(userId));
  }

  @Override
  public User refresh(User user) throws IOException {
    // Fetches by id when set, else by username, and returns what update stores rather than the
    // argument.
    return user.getId() != null ? update(userServiceProvider.get().getUser(user.getId())) :
        update(userServiceProvider.get().getUser(user.getUsername()));
  }

  @Override
  public User edit(User user) throws IOException {
    // The service's reply to the edit, not the argument, is merged and stored.
    return update(userServiceProvider.get().editUser(user));
  }

  @Override
  public User update(User user) throws IOException {
    // This is set only when a row with this id already exists, so the first save of a user
    // publishes no event.
    boolean changed = false;
    try {
      Dao<User, Long> userDao = databaseHelperProvider.get().getUserDao();
      User current = userDao.queryForId(user.getId());
      if (current != null) {
        changed = true;
        // A SHORT payload leaves a format-less row without a format, and a payload with no format
        // clears the stored one before the argument is copied onto the stored row. Example: stored
        // null with incoming SHORT stays null, and stored SHORT with incoming null ends up null.
        if (current.getFormat() == null && user.getFormat() == ResponseFormat.SHORT) {
          user.setFormat(null);
        } else if (user.getFormat() == null) {
          current.setFormat(null);
        }
        ObjectUtils.copyNonNull(user, current);
      } else {
        current = user;
      }
      userDao.createOrUpdate(current);

      if (changed) {
        eventBus.publish(EventQueue.USERS, UserEvent.forUpdate(current));
      }
      // Update coverScene
      Scene cover = current.getCoverScene();
      if (cover != null) {
        sceneStoreProvider.get().update(cover);
      }
      return current;
    } catch (SQLException e) {
      throw new IOException("Failed to create or update user with username: " + user.getUsername(),
          e);
    }
  }

  @Override
  public Scene updateCoverScene(Scene scene) throws IOException {
    // The service is told first. The local current user then gets the scene as its cover, and
    // update saves both the user and the scene.
    userServiceProvider.get().updateCoverScene(scene.getId());
    User user = getCurrent();
    if (user != null) {
      user.setCoverScene(scene);
    }
    update(user);
    return scene;
  }

  @Override
  public User follow(User user) throws IOException {
    // Missing values count as 0 and false and are kept for the rollback; for example, a null count
    // is shown as 1.
    int followersCount = user.getFollowersCount() != null ? user.getFollowersCount() : 0;
    boolean isFollowing = user.isFollowing() != null ? user.isFollowing() : false;

    // Optimistically update Followers side.
    user.setFollowersCount(followersCount + 1);
    user.setFollowing(!isFollowing);
    eventBus.publish(EventQueue.USERS, UserEvent.forUpdate(user));
    try {
      // From here on the service's copy of the followed user is used for feeds and storage, not
      // the argument.
      User followedUser = userServiceProvider.get().follow(user.getId());

      // Optimistically update Following side.
      User me = getCurrent();
      // A null followings count becomes 1; otherwise it grows by one, e.g. 4 becomes 5.
      me.setFollowingsCount(me.getFollowingsCount() != null ? me.getFollowingsCount() + 1 : 1);

      UsersFeedManager userFollowersFM =
          feedManagerCache.getUsersFeedManager(FeedManager.userFollowersFeedId(followedUser));
      UsersFeedManager userFollowingsFM =
          feedManagerCache.getUsersFeedManager(FeedManager.userFollowingFeedId(me));

      // Each side is registered in the other's cached feed: me in the followed user's followers
      // feed, and the followed user in my following feed.
      userFollowersFM.register(me);
      userFollowingsFM.register(followedUser);
      update(me);

      return update(followedUser);
    } catch (IOException e) {
      // Rollback to previous values
      user.setFollowersCount(followersCount);
      user.setFollowing(isFollowing);
      eventBus.publish(EventQueue.USERS, UserEvent.forUpdate(user));
      throw e;
    }
  }

  @Override
  public User unfollow(User user) throws IOException {
    int followersCount = user.getFollowersCount() != null ? user.getFollowersCount() : 0;
    boolean isFollowing = user.isFollowing() != null ? user.isFollowing() : false;

    // Optimistically update Followers side.
    user.setFollowersCount(followersCount - 1);
    // The count is clamped at zero: a count of 0, or a null count, would drop to -1 and is set
    // back to 0.
    if (user.getFollowersCount() < 0) {
      user.setFollowersCount(0);
    }
    user.setFollowing(!isFollowing);
    eventBus.publish(EventQueue.USERS, UserEvent.forUpdate(user));

    try {
      userServiceProvider.get().unfollow(user.getId());
      // The user is fetched again after the unfollow so the stored copy carries the server's
      // values.
      User unfollowedUser = userServiceProvider.get().getUser(user.getId());

      // Optimistically update Following side.
      User me = getCurrent();
      // A null count becomes 0 and any negative result is raised to 0; e.g. 3 becomes 2 and 0
      // stays 0.
      me.setFollowingsCount(me.getFollowingsCount() != null ? me.getFollowingsCount() - 1 : 0);
      if (me.getFollowingsCount() < 0) {
        me.setFollowingsCount(0);
      }
      UsersFeedManager userFollowersFM =
          feedManagerCache.getUsersFeedManager(FeedManager.userFollowersFeedId(unfollowedUser));

      UsersFeedManager userFollowingsFM =
          feedManagerCache.getUsersFeedManager(FeedManager.userFollowingFeedId(me));

      // This mirrors follow: each side is removed from the other's cached feed.
      userFollowersFM.deregister(me);
      userFollowingsFM.deregister(unfollowedUser);
      update(me);

      return update(unfollowedUser);
    } catch (IOException e) {
      // Rollback to previous values
      user.setFollowersCount(followersCount);
      user.setFollowing(isFollowing);
      eventBus.publish(EventQueue.USERS, UserEvent.forUpdate(user));
      throw e;
    }
  }

  @Override
  public ResourcePager<User> pageUserFollowers(User user) {
    return feedManagerCache.getUsersFeedManager(FeedManager.userFollowersFeedId(user));
  }

  @Override
  public ResourcePager<User> pageUserFollowing(User user) {
    return feedManagerCache.getUsersFeedManager(FeedManager.userFollowingFeedId(user));
  }

  @Override
  public ResourcePager<User> pageSceneLikes(Scene scene) {
    UsersFeedManager usersFeedManager =
        feedManagerCache.getUsersFeedManager(FeedManager.sceneLikesFeedId(scene));
    // For a scene that is not online, the pager is forced to report no next page.
    if (!ScenePrivacyMode.isOnline(scene)) {
      usersFeedManager.forceSetHasNext(false);
    }
    return usersFeedManager;
  }
}
