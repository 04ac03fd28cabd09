package com.taldarex.seene.android.core.feed;

import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.util.Set;

/**
 * Hands out feed managers by feed id, each typed to the kind of content it pages.
 */
public interface FeedManagerCache {

    public ActivitiesFeedManager getActivitiesFeedManger(String id);

    public CommentsFeedManager getCommentsFeedManager(String id);

    public UsersFeedManager getUsersFeedManager(String id);

    public ScenesFeedManager getScenesFeedManager(String id);

    public AlbumsFeedManager getAlbumsFeedManager(String id);

    /**
     * Returns the scene feed managers related to the given scene.
     */
    public Set<ScenesFeedManager> getSceneFeedManagers(Scene scene) throws IOException;

}
