/*
 * Contract for reading and changing users: lookups by object, id or username, refresh variants,
 * edits, following, and pagers over followers, followings and scene likes. Every single-user
 * method may throw IOException; the three pager methods declare no exception.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.IOException;

/**
 * Users kept on the device, in step with the web API; the signed-in user is the current one.
 */
public interface UserStore {

    public User createIfNotExists(User user) throws IOException;

    public User get(User user) throws IOException;

    public User get(long userId) throws IOException;

    public User get(String username) throws IOException;

    /**
     * SeeneActivity's drawer treats a null result here as no profile to open, so the profile click
     * then does nothing.
     */
    public User getCurrent() throws IOException;

    public User refresh(String username) throws IOException;

    public User refresh(long userId) throws IOException;

    public User refresh(User user) throws IOException;

    public User edit(User user) throws IOException;

    public User update(User user) throws IOException;

    public Scene updateCoverScene(Scene scene) throws IOException;

    public User follow(User user) throws IOException;

    public User unfollow(User user) throws IOException;

    public ResourcePager<User> pageUserFollowers(User user);

    public ResourcePager<User> pageUserFollowing(User user);

    public ResourcePager<User> pageSceneLikes(Scene scene);
}
