/*
 * Keeps scenes in a local ORMLite table and keeps that table, the remote scene service and the
 * cached feed managers in step. Reads and inserts go straight to the scene DAO, and every
 * SQLException is rethrown as an IOException. Most changes (refresh, edit, privacy changes, likes)
 * end in update, which merges into the stored row and publishes an update event on the SCENES
 * queue when a row already existed. Privacy changes, likes and deletes first call the remote
 * services and then register or deregister the scene in the matching feeds. Every collaborator
 * except the feed cache and bus is resolved through its Provider at each call.
 */
package com.taldarex.seene.android.persistence;

import android.app.Application;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.core.feed.ScenesFeedManager;
import com.taldarex.seene.android.core.feed.UsersFeedManager;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneEvent;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.ResponseFormat;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.SceneUploadResource;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

public class DefaultSceneStore implements SceneStore {

    /**
     * The DAO is fetched from this provider on every call rather than held, so each method sees
     * the helper the provider currently returns.
     */
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final FeedManagerCache feedManagerCache;

    private final Provider<Application> applicationProvider;
    private final Provider<UserStore> userStoreProvider;
    private final Provider<SceneService> sceneServiceProvider;
    private final Provider<SecurityService> securityServiceProvider;
    private final Provider<AssetStore> assetStoreProvider;

    /**
     * Receives SceneEvent update and delete notices on EventQueue.SCENES.
     */
    private final Bus eventBus;

    public DefaultSceneStore(Provider<Application> applicationProvider, Provider<UserStore> userStoreProvider, Provider<SceneService> sceneServiceProvider,
            Provider<SecurityService> securityServiceProvider, Provider<AssetStore> assetStoreProvider, FeedManagerCache feedManagerCache,
            Provider<DatabaseHelper> databaseHelperProvider, Bus eventBus) {
        this.applicationProvider = applicationProvider;
        this.userStoreProvider = userStoreProvider;
        this.sceneServiceProvider = sceneServiceProvider;
        this.securityServiceProvider = securityServiceProvider;
        this.assetStoreProvider = assetStoreProvider;
        this.feedManagerCache = feedManagerCache;
        this.databaseHelperProvider = databaseHelperProvider;
        this.eventBus = eventBus;
    }

    /**
     * Returns null when no row has the id; otherwise refresh re-reads the row into the same object
     * before it is returned.
     */
    @Override
    public Scene get(String id) throws IOException {
        try {
            Dao<Scene, String> dao = databaseHelperProvider.get().getSceneDao();
            Scene scene;
            scene = dao.queryForId(id);
            if (scene != null) {
                dao.refresh(scene);
            }
            return scene;
        } catch (SQLException e) {
            throw new IOException("Exception getting scene for id: " + id, e);
        }
    }

    /**
     * Nothing here makes shortCode unique and the query has no ordering, so with several matches
     * the one returned is whichever the database lists first; no match gives null.
     */
    @Override
    public Scene findFirstByShortCode(String shortCode) throws IOException {
        try {
            Dao<Scene, String> dao = databaseHelperProvider.get().getSceneDao();
            QueryBuilder<Scene, String> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("shortCode", shortCode);
            PreparedQuery<Scene> preparedQuery = queryBuilder.prepare();
            List<Scene> scenes = dao.query(preparedQuery);
            if (scenes.isEmpty()) {
                return null;
            }
            return scenes.get(0);
        } catch (SQLException e) {
            throw new IOException("Exception finding scene by shortCode: " + shortCode, e);
        }
    }

    /**
     * Builds a new local scene in the CAPTURING state under a random UUID and inserts it. The
     * three timestamps come from separate Date instances, so they can differ by a few
     * milliseconds. The owner is attached only when a current user exists, so a scene made while
     * signed out has no user.
     */
    @Override
    public Scene create() throws IOException {
        Scene scene = new Scene();
        scene.setId(UUID.randomUUID().toString());
        scene.setState(SceneState.CAPTURING);
        scene.setCreatedAt(new Date());
        scene.setCapturedAt(new Date());
        scene.setUpdatedAt(new Date());
        User currentUser = userStoreProvider.get().getCurrent();
        if (currentUser != null) {
            scene.setUser(currentUser);
        }
        return create(scene);
    }

    /**
     * Plain insert with no merge; a failing insert, such as one that reuses an existing id,
     * surfaces as an IOException naming that id.
     */
    @Override
    public Scene create(Scene scene) throws IOException {
        try {
            Dao<Scene, String> sceneDao = databaseHelperProvider.get().getSceneDao();
            sceneDao.create(scene);
            return scene;
        } catch (SQLException e) {
            throw new IOException("Exception creating scene with id: " + scene.getId(), e);
        }
    }

    @Override
    public Scene refresh(String id) throws IOException {
        // Fetches the latest copy from the server and merges it into the local row through update;
        // its owner is stored first, as the scene's user is read back from the users table.
        Scene scene = sceneServiceProvider.get().getScene(id);
        userStoreProvider.get().createIfNotExists(scene.getUser());
        return update(scene);
    }

    @Override
    public Scene update(Scene update) throws IOException {
        try {
            Dao<Scene, String> sceneDao = databaseHelperProvider.get().getSceneDao();
            Scene current = sceneDao.queryForId(update.getId());
            // Decides both the merge and the event: with no stored row the incoming scene is saved
            // as given and no event is published, so a first save is silent.
            boolean hasCurrent = current != null;
            if (hasCurrent) {
                if (current.getFormat() == null && update.getFormat() == ResponseFormat.SHORT) {
                    // Keep the stored format when a short-format update arrives.
                    update.setFormat(null);
                } else if (update.getFormat() == null) {
                    // A null format in the update clears the stored format as well.
                    current.setFormat(null);
                }
                // The update is merged onto the stored instance, so the object written and
                // returned is the stored one, not the argument.
                ObjectUtils.copyNonNull(update, current);
            } else {
                current = update;
            }
            // Callers must use the returned scene; when a row existed it is a different instance
            // from the one passed in.
            sceneDao.createOrUpdate(current);

            if (hasCurrent) {
                // Notify listeners that an existing scene changed.
                eventBus.publish(EventQueue.SCENES, SceneEvent.forUpdate(current));
            }

            return current;
        } catch (SQLException e) {
            throw new IOException("Exception updating scene with id: " + update.getId(), e);
        }
    }

    /**
     * Online scenes are sent to the server first and the server's reply is what gets merged
     * locally, so server-side changes win. Offline scenes are only merged into the local row.
     */
    @Override
    public Scene edit(Scene updatedScene) throws IOException {
        Scene scene = updatedScene;
        if (ScenePrivacyMode.isOnline(scene)) {
            scene = sceneServiceProvider.get().editScene(scene);
        }
        return update(scene);
    }

    @Override
    public Scene setPrivacyMode(Scene scene, ScenePrivacyMode desiredPrivacyMode) throws IOException {
        ScenePrivacyMode currentPrivacyMode = ScenePrivacyMode.from(scene);
        if (currentPrivacyMode == desiredPrivacyMode || desiredPrivacyMode == ScenePrivacyMode.INVALID) {
            // Nothing to do. Update.
            return update(scene);
        }

        // Alias, not a copy: ScenePrivacyMode.apply and the state changes below also alter the
        // caller's scene object.
        Scene updatedScene = scene;
        ScenesFeedManager offlineScenesFeedManager = feedManagerCache
                .getScenesFeedManager(FeedManager.offlineScenesFeedId(applicationProvider.get()));

        // Going offline marks the scene PENDING with a fresh updatedAt. That is exactly what
        // pageOfflineScenes selects and sorts on, so the scene appears first in the offline list.
        if (!desiredPrivacyMode.isOnline()) {
            ScenePrivacyMode.apply(desiredPrivacyMode, updatedScene);
            updatedScene.setState(SceneState.PENDING);
            updatedScene.setUpdatedAt(new Date());
            offlineScenesFeedManager.register(updatedScene);
        } else {
            // A scene that has never been online needs an upload resource. A RequestException here
            // is taken to mean the server has no such scene, so it is created and the request is
            // retried once; a second failure propagates with nothing persisted.
            if (!ScenePrivacyMode.isOnline(updatedScene)) {
                ScenePrivacyMode.apply(desiredPrivacyMode, updatedScene);
                SceneUploadResource sceneUploadResource;
                try {
                    sceneUploadResource = securityServiceProvider.get().createSceneUploadResource(updatedScene.getId());
                } catch (RequestException e) {
                    Timber.w("Scene with id %s does not exist online, creating new one", scene.getId());
                    sceneServiceProvider.get().createScene(updatedScene);
                    sceneUploadResource = securityServiceProvider.get().createSceneUploadResource(updatedScene.getId());
                }
                // Files are uploaded before the edit call, and the scene passed to editScene is
                // the same object as updatedScene here because of the alias above.
                assetStoreProvider.get().uploadSceneFiles(updatedScene, sceneUploadResource);
                updatedScene = sceneServiceProvider.get().editScene(scene, true);
            } else {
                ScenePrivacyMode.apply(desiredPrivacyMode, updatedScene);
                updatedScene = sceneServiceProvider.get().editScene(scene);
            }

            // Set on the server's returned object so the merged local row records the scene as
            // online.
            updatedScene.setOnline(true);

            // The owner is refreshed first because the user feed ids below are derived from it.
            User user = userStoreProvider.get().refresh(updatedScene.getUser());
            ScenesFeedManager ownedScenesFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userScenesFeedId(user));
            ScenesFeedManager timelineFeedManager = feedManagerCache
                    .getScenesFeedManager(FeedManager.timelineScenesFeedId(applicationProvider.get()));

            ScenesFeedManager userPrivateFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userPrivateScenesFeedId(user));
            ScenesFeedManager userPublicFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userPublicScenesFeedId(user));

            // Only PRIVATE and PUBLIC move the scene between feeds; in both it is added to the
            // owner's feed and removed from the offline feed. Private also removes it from the
            // public and timeline feeds, and public does the reverse.
            if (desiredPrivacyMode == ScenePrivacyMode.PRIVATE) {
                ownedScenesFeedManager.register(updatedScene);
                userPrivateFeedManager.register(updatedScene);
                userPublicFeedManager.deregister(updatedScene);

                timelineFeedManager.deregister(updatedScene);

                offlineScenesFeedManager.deregister(updatedScene);
            } else if (desiredPrivacyMode == ScenePrivacyMode.PUBLIC) {
                ownedScenesFeedManager.register(updatedScene);
                timelineFeedManager.register(updatedScene);
                userPublicFeedManager.register(updatedScene);
                userPrivateFeedManager.deregister(updatedScene);

                offlineScenesFeedManager.deregister(updatedScene);
            }
        }

        // Runs for every branch, offline included, so the single-scene feed always holds the
        // latest instance before it is persisted.
        ScenesFeedManager singleSceneFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.singleSceneFeedId(updatedScene));
        singleSceneFeedManager.register(updatedScene);

        // Persisting through update also publishes the update event when the scene was already
        // stored.
        return update(updatedScene);
    }

    @Override
    public void delete(Scene scene) throws IOException {
        // The remote delete runs first; if it throws, no feed, user or local row has been touched
        // yet.
        if (ScenePrivacyMode.isOnline(scene)) {
            sceneServiceProvider.get().deleteScene(scene);
        }

        ScenesFeedManager ownedScenesFeedManager = null;
        User user = scene.getUser();
        if (user != null) {
            ownedScenesFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userScenesFeedId(user));
            ownedScenesFeedManager.deregister(scene);

            // Update user's number of shared scenes
            if (scene.isShared() != null && scene.isShared()) {
                // Decrements the owner's shared count and clamps it at zero: 3 becomes 2, 0 would
                // become -1 and is stored as 0, and a null count is stored as 0.
                int sharedScenesCount = user.getSharedScenesCount() != null ? user.getSharedScenesCount() - 1 : 0;
                user.setSharedScenesCount(sharedScenesCount < 0 ? 0 : sharedScenesCount);
            }
            userStoreProvider.get().update(user);
        }

        // The owner feed is compared by identity, so a cache that returns the same instance is not
        // deregistered a second time. With no owner this reference stays null and every feed is
        // handled in the loop.
        for (ScenesFeedManager feedManager : feedManagerCache.getSceneFeedManagers(scene)) {
            // Skip the user's feed manager, already deregistered above
            if (feedManager != ownedScenesFeedManager) {
                feedManager.deregister(scene);
            }
        }

        try {
            // Remove the scene
            Dao<Scene, String> sceneDao = databaseHelperProvider.get().getSceneDao();
            // The delete event below is only published when this row delete succeeds.
            sceneDao.delete(scene);
        } catch (SQLException e) {
            throw new IOException("Exception deleting scene with id: " + scene.getId(), e);
        }

        eventBus.publish(EventQueue.SCENES, SceneEvent.forDelete(scene));
    }

    @Override
    public Scene like(Scene scene) throws IOException {
        // Optimistic like: the counters change and an event goes out before the server is called.
        // With 4 likes and liked false, listeners first see 5 and true. If likeScene or the later
        // steps throw an IOException, the values go back to 4 and false, a second event is
        // published and the error is rethrown. Other exception types skip the rollback.
        int likesCount = scene.getLikesCount() != null ? scene.getLikesCount() : 0;
        boolean liked = scene.isLiked() != null ? scene.isLiked() : false;
        scene.setLikesCount(likesCount + 1);
        scene.setLiked(liked ? false : true);
        eventBus.publish(EventQueue.SCENES, SceneEvent.forUpdate(scene));

        try {
            sceneServiceProvider.get().likeScene(scene.getId());

            User user = userStoreProvider.get().getCurrent();
            UsersFeedManager usersWhoLikedSceneFeedManager = feedManagerCache.getUsersFeedManager(FeedManager.sceneLikesFeedId(scene));
            ScenesFeedManager likedScenesFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userLikesFeedId(user));

            usersWhoLikedSceneFeedManager.register(user);
            likedScenesFeedManager.register(scene);

            return update(scene);
        } catch (IOException e) {
            scene.setLikesCount(likesCount);
            scene.setLiked(liked);
            eventBus.publish(EventQueue.SCENES, SceneEvent.forUpdate(scene));
            throw e;
        }
    }

    @Override
    public Scene unlike(Scene scene) throws IOException {
        // Mirrors like: the count is dropped by one but never below zero (0 stays 0), and on an
        // IOException the original count and flag are restored and published again.
        int likesCount = scene.getLikesCount() != null ? scene.getLikesCount() : 0;
        boolean liked = scene.isLiked() != null ? scene.isLiked() : false;
        scene.setLikesCount(likesCount - 1);
        if (scene.getLikesCount() < 0) {
            scene.setLikesCount(0);
        }
        scene.setLiked(liked ? false : true);
        eventBus.publish(EventQueue.SCENES, SceneEvent.forUpdate(scene));

        try {
            sceneServiceProvider.get().unlikeScene(scene.getId());

            User user = userStoreProvider.get().getCurrent();
            UsersFeedManager usersWhoLikedSceneFeedManager = feedManagerCache.getUsersFeedManager(FeedManager.sceneLikesFeedId(scene));
            ScenesFeedManager likedScenesFeedManager = feedManagerCache.getScenesFeedManager(FeedManager.userLikesFeedId(user));

            usersWhoLikedSceneFeedManager.deregister(user);
            likedScenesFeedManager.deregister(scene);

            return update(scene);
        } catch (IOException e) {
            scene.setLikesCount(likesCount);
            scene.setLiked(liked);
            eventBus.publish(EventQueue.SCENES, SceneEvent.forUpdate(scene));
            throw e;
        }
    }

    /**
     * Remote only: nothing is stored locally and the same scene object is returned unchanged.
     */
    @Override
    public Scene report(Scene scene) throws IOException {
        sceneServiceProvider.get().reportScene(scene.getId());
        return scene;
    }

    @Override
    public Iterator<Collection<Scene>> pageOfflineScenes(final int page, final int size) {
        // One-shot iterator: the first next() clears hasNext and runs the query, so each call to
        // this method yields a single page. next itself does not check hasNext and would query
        // again if called again.
        return new Iterator<Collection<Scene>>() {
            private boolean hasNext = true;

            @Override
            public boolean hasNext() {
                return hasNext;
            }

            @Override
            public Collection<Scene> next() {
                hasNext = false;
                try {
                    Dao<Scene, String> sceneDao = databaseHelperProvider.get().getSceneDao();
                    QueryBuilder<Scene, String> queryBuilder = sceneDao.queryBuilder();
                    queryBuilder.where().eq("state", SceneState.PENDING);
                    queryBuilder.orderBy("updatedAt", false);
                    // The offset is applied only for pages after the first and when size is not
                    // the -1 "no paging" value. Page 2 of size 20 skips 40 rows and takes 20,
                    // while size -1 returns every pending scene. The long cast keeps page * size
                    // from overflowing int.
                    if (page > 0 && size != -1) {
                        queryBuilder.offset((long) page * size);
                    }
                    if (size > 0) {
                        queryBuilder.limit((long) size);
                    }
                    PreparedQuery<Scene> preparedQuery = queryBuilder.prepare();
                    return sceneDao.query(preparedQuery);
                } catch (SQLException e) {
                    Timber.e(e, "Exception querying offline scenes");
                    return Collections.emptyList();
                }
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Remove not supported");
            }
        };
    }

    /**
     * The cached scenes feed manager for this id is itself the pager, so no separate pager object
     * is built.
     */
    @Override
    public ResourcePager<Scene> pageFeedScenes(String feedId) {
        return feedManagerCache.getScenesFeedManager(feedId);
    }
}
