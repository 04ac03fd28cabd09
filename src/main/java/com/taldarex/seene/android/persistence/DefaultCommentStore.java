/*
 * Keeps scene comments in step across the remote SceneService, the local ORMLite comment table,
 * the per-scene CommentsFeedManager taken from FeedManagerCache, and the scene's cached comment
 * count. Create and delete call the service first. They then adjust the feed manager and the
 * count, save the scene through SceneStore, and return the feed manager's current list.
 * Single-comment reads and merges work on the local table only, and a merge also saves the
 * comment's user through UserStore. Each dependency is held as a Provider and resolved where it is
 * used.
 */
package com.taldarex.seene.android.persistence;

import android.app.Application;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.CommentsFeedManager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.service.seene.SceneService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DefaultCommentStore implements CommentStore {

    private final Provider<Application> applicationProvider;
    private final Provider<SceneService> sceneServiceProvider;
    private final Provider<UserStore> usersProvider;
    private final Provider<SceneStore> scenesProvider;
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final FeedManagerCache feedManagerCache;

    public DefaultCommentStore(Provider<Application> applicationProvider,
            Provider<SceneService> sceneServiceProvider,
            Provider<UserStore> userStoreProvider,
            Provider<SceneStore> sceneStoreProvider,
            Provider<DatabaseHelper> databaseHelperProvider,
            FeedManagerCache feedManagerCache) {

        this.applicationProvider = applicationProvider;
        this.sceneServiceProvider = sceneServiceProvider;
        this.usersProvider = userStoreProvider;
        this.scenesProvider = sceneStoreProvider;
        this.databaseHelperProvider = databaseHelperProvider;
        this.feedManagerCache = feedManagerCache;
    }

    @Override
    public Comment get(long id) throws IOException {
        // A SQLException from the DAO is wrapped in an IOException so callers handle one exception
        // type; an id with no row makes queryForId return null, not throw.
        try {
            return databaseHelperProvider.get().getCommentDao().queryForId(id);
        } catch (SQLException sqle) {
            throw new IOException("Exception getting comment for id: " + id, sqle);
        }
    }

    @Override
    public List<Comment> createSceneComment(Scene scene, Comment comment, Comment previousComment) throws IOException {
        // The method returns this manager's resources rather than the page the service sends back.
        final CommentsFeedManager feedManager = feedManagerCache.getCommentsFeedManager(
                FeedManager.sceneCommentsFeedId(scene));

        final SceneService sceneService = sceneServiceProvider.get();
        final SceneStore sceneStore = scenesProvider.get();

        List<Comment> page = null;
        if (previousComment != null) {
            page = sceneService.createComment(scene.getId(), comment.getBody(), previousComment.getId());
        } else {
            page = sceneService.createComment(scene.getId(), comment.getBody());
        }

        // Every comment in the returned page is registered with the feed manager, not only the one
        // being created.
        for (Comment item : page) {
            feedManager.register(item);
        }

        // A null count is treated as zero, so it becomes 1; otherwise it rises by one, for example
        // 4 becomes 5. The count is changed locally, not re-read from the service.
        scene.setCommentsCount(scene.getCommentsCount() != null ? scene.getCommentsCount() + 1 : 1);
        sceneStore.update(scene);
        return feedManager.getResources();
    }

    @Override
    public Comment update(Comment comment) throws IOException {
        try {
            Dao<Comment, Long> dao = databaseHelperProvider.get().getCommentDao();

            // When a row is stored, that stored object is what gets saved and returned, after
            // ObjectUtils.copyNonNull is applied from the incoming comment, so callers get back a
            // different instance than they passed; with no stored row the incoming comment is
            // saved as it is.
            final Comment current = dao.queryForId(comment.getId());
            final Comment updated;
            if (current != null) {
                ObjectUtils.copyNonNull(comment, current);
                updated = current;
            } else {
                updated = comment;
            }

            // The user is saved through UserStore before the comment row is written.
            if (updated.getUser() != null) {
                usersProvider.get().update(updated.getUser());
            }

            dao.createOrUpdate(updated);
            return updated;
        } catch (SQLException sqle) {
            throw new IOException("Exception updating comment with id: " + comment.getId(), sqle);
        }
    }

    @Override
    public List<Comment> deleteSceneComment(Scene scene, Comment comment) throws IOException {
        final CommentsFeedManager feedManager = feedManagerCache.getCommentsFeedManager(
                FeedManager.sceneCommentsFeedId(scene));

        final SceneService sceneService = sceneServiceProvider.get();
        final SceneStore sceneStore = scenesProvider.get();

        // The remote delete runs before any local change, so if it throws, the feed manager, the
        // comment table and the count are left as they were.
        sceneService.deleteComment(comment.getId());
        feedManager.deregister(comment);
        try {
            databaseHelperProvider.get().getCommentDao().delete(comment);
        } catch (SQLException sqle) {
            throw new IOException("Exception deleting comment with id: " + comment.getId(), sqle);
        }
        // The count is clamped at zero: null or 0 gives 0, while 3 gives 2.
        int count = scene.getCommentsCount() != null ? scene.getCommentsCount() : 0;
        count = count > 0 ? count - 1 : 0;
        scene.setCommentsCount(count);
        sceneStore.update(scene);
        return feedManager.getResources();
    }

    @Override
    public void reportSceneComment(Scene scene, Comment comment) throws IOException {
        sceneServiceProvider.get().reportComment(comment.getId());
    }

    @Override
    public ResourcePager<Comment> pageSceneComments(Scene scene) {
        final CommentsFeedManager feedManager = feedManagerCache.getCommentsFeedManager(
                FeedManager.sceneCommentsFeedId(scene));

        // Only an explicit false turns paging off; a null online flag leaves the manager's paging
        // state as it was.
        if ((scene.isOnline() != null) && !scene.isOnline()) {
            // For local scenes skip requesting additional comments on paging;
            feedManager.forceSetHasNext(false);
        }
        // The feed manager itself is handed out as the ResourcePager for the scene's comments.
        return feedManager;
    }

}
