/*
 * Hands out feed managers by id. Each is built on its first request from the stores and services
 * the injected providers supply, then kept in a map for later calls. The five typed getters are
 * synchronized on this cache, so concurrent first requests for one id share a single manager.
 * getSceneFeedManagers asks the feed store which feed ids hold a scene and resolves each one
 * through the scenes getter. This means it also creates and caches managers for ids not seen
 * before.
 */
package com.taldarex.seene.android.core.feed;

import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.service.seene.ActivityService;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One feed manager per feed id for the whole app, made the first time its id is asked for, so
 * every pager and store of a feed works on the same manager.
 */
@Singleton
public class DefaultFeedManagerCache implements FeedManagerCache {

    /**
     * Keyed by feed id across all manager kinds. Each getter casts the stored value to its own
     * type, so an id must only be asked for through one getter. Otherwise the cast throws
     * ClassCastException.
     */
    private final Map<String, FeedManager<?>> feedManagers = new HashMap<String, FeedManager<?>>();

    private final Application application;
    /**
     * Providers are only called when a manager is built. A cached manager keeps the store and
     * service instances it was made with.
     */
    private final Provider<FeedStore> feedStoreProvider;
    private final Provider<FeedContentStore> feedContentStoreProvider;
    private final Provider<SceneService> sceneServiceProvider;
    private final Provider<SceneStore> sceneStoreProvider;
    private final Provider<UserService> userServiceProvider;
    private final Provider<AlbumService> albumServiceProvider;
    private final Provider<ActivityService> activityServiceProvider;

    @Inject
    public DefaultFeedManagerCache(Application application,
            Provider<FeedStore> feedStoreProvider,
            Provider<FeedContentStore> feedContentStoreProvider,
            Provider<SceneService> sceneServiceProvider,
            Provider<SceneStore> sceneStoreProvider,
            Provider<UserService> userServiceProvider,
            Provider<AlbumService> albumServiceProvider,
            Provider<ActivityService> activityServiceProvider) {
        this.application = application;
        this.feedStoreProvider = feedStoreProvider;
        this.feedContentStoreProvider = feedContentStoreProvider;
        this.sceneServiceProvider = sceneServiceProvider;
        this.sceneStoreProvider = sceneStoreProvider;
        this.userServiceProvider = userServiceProvider;
        this.albumServiceProvider = albumServiceProvider;
        this.activityServiceProvider = activityServiceProvider;
    }

    @Override
    public synchronized ActivitiesFeedManager getActivitiesFeedManger(String id) {
        ActivitiesFeedManager feedManager = (ActivitiesFeedManager) feedManagers.get(id);
        if (feedManager == null) {
            // Managers get the application as their context, not a shorter-lived one.
            feedManager = new ActivitiesFeedManager(id, application, feedStoreProvider.get(),
                    feedContentStoreProvider.get(), activityServiceProvider.get());
            feedManagers.put(id, feedManager);
        }
        return feedManager;
    }

    @Override
    public synchronized CommentsFeedManager getCommentsFeedManager(String id) {
        CommentsFeedManager feedManager = (CommentsFeedManager) feedManagers.get(id);
        if (feedManager == null) {
            feedManager = new CommentsFeedManager(id, application, feedStoreProvider.get(),
                    feedContentStoreProvider.get(), sceneServiceProvider.get());
            feedManagers.put(id, feedManager);
        }
        return feedManager;
    }

    @Override
    public synchronized UsersFeedManager getUsersFeedManager(String id) {
        UsersFeedManager feedManager = (UsersFeedManager) feedManagers.get(id);
        if (feedManager == null) {
            // User feed managers need both the user service and the scene service.
            feedManager = new UsersFeedManager(id, application, feedStoreProvider.get(),
                    feedContentStoreProvider.get(), userServiceProvider.get(),
                    sceneServiceProvider.get());
            feedManagers.put(id, feedManager);
        }
        return feedManager;
    }

    @Override
    public synchronized ScenesFeedManager getScenesFeedManager(String id) {
        ScenesFeedManager feedManager = (ScenesFeedManager) feedManagers.get(id);
        if (feedManager == null) {
            // Scene feed managers also take the scene store, unlike the other kinds.
            feedManager = new ScenesFeedManager(id, application, feedStoreProvider.get(),
                    feedContentStoreProvider.get(), sceneServiceProvider.get(),
                    sceneStoreProvider.get());
            feedManagers.put(id, feedManager);
        }
        return feedManager;
    }

    @Override
    public synchronized AlbumsFeedManager getAlbumsFeedManager(String id) {
        AlbumsFeedManager feedManager = (AlbumsFeedManager) feedManagers.get(id);
        if (feedManager == null) {
            feedManager = new AlbumsFeedManager(id, application, feedStoreProvider.get(),
                    feedContentStoreProvider.get(), albumServiceProvider.get());
            feedManagers.put(id, feedManager);
        }
        return feedManager;
    }

    @Override
    public Set<ScenesFeedManager> getSceneFeedManagers(Scene scene) throws IOException {
        Set<ScenesFeedManager> sceneFeedManagers = new HashSet<ScenesFeedManager>();
        for (String feedId : feedStoreProvider.get().findFeedIdsForScene(scene)) {
            sceneFeedManagers.add(getScenesFeedManager(feedId));
        }
        return sceneFeedManagers;
    }
}
