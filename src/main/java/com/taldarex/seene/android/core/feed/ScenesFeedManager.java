/*
 * Turns a feed id of the form prefix#argument into a pager that fetches scenes, and exposes the
 * stored feed as a priority-ordered scene list. The inherited id and feed state are read here.
 * createPager picks the data source from the id prefix: a SceneService call for network feeds, or
 * the SceneStore for offline and single-scene feeds. Each pager is an anonymous ScenePager whose
 * createIterator supplies pages for the requested page number and size. An unrecognised prefix
 * gets a pager over an empty iterator, so a pager is always returned.
 */
package com.taldarex.seene.android.core.feed;

import android.content.Context;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.scene.ScenePager;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.client.NoSuchPageException;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.service.seene.SceneService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScenesFeedManager extends FeedManager<Scene> {

    /**
     * Serves every network-backed page, and is the fallback for single_scene feeds whose scene is
     * not stored locally.
     */
    private final SceneService sceneService;
    /**
     * Serves offline_scenes pages and is the first place a single_scene feed looks for its scene.
     */
    private final SceneStore sceneStore;

    public ScenesFeedManager(String id, Context context, FeedStore feedStore, FeedContentStore feedContentStore,
            SceneService sceneService, SceneStore sceneStore) {
        super(id, context, feedStore, feedContentStore);
        this.sceneService = sceneService;
        this.sceneStore = sceneStore;
    }

    @Override
    public List<Scene> getResources() {
        // A null feed gives an empty list, not null. The contents are copied before sorting, so
        // the feed's own collection keeps its order. Each content then contributes its scene in
        // PRIORITY_COMPARATOR order.
        List<Scene> scenes = new ArrayList<Scene>();
        if (feed != null) {
            List<FeedContent> sortedFeedContent = new ArrayList<FeedContent>(feed.getContents());
            Collections.sort(sortedFeedContent, PRIORITY_COMPARATOR);
            for (FeedContent feedContent : sortedFeedContent) {
                scenes.add(feedContent.getScene());
            }
        }
        return scenes;
    }

    @Override
    protected ResourcePager<Scene> createPager() {
        ResourcePager<Scene> pager = null;

        // These checks are separate ifs rather than else-ifs, but none of these prefixes starts
        // with another, so at most one branch assigns the pager.
        if (id.startsWith("timeline_scenes#")) {
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageTimelineScenes(page, pageSize);
                }
            };
        }

        if (id.startsWith("hashtag_scenes#")) {
            // For "hashtag_scenes#sunset" the hashtag is "sunset", and any text after a second '#'
            // is dropped. With nothing after the '#', split returns one element and index 1 throws
            // ArrayIndexOutOfBoundsException. The value is final so the anonymous pager can
            // capture it.
            final String hashtag = id.split("#")[1];
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageHashtagScenes(hashtag, page, pageSize);
                }
            };
        }

        if (id.startsWith("user_scenes#")) {
            // Long.valueOf throws NumberFormatException when the argument is not a whole number.
            // So "user_scenes#abc" fails here, while the pager is created, rather than on the
            // first page request.
            final long userId = Long.valueOf(id.split("#")[1]);
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageUserScenes(userId, page, pageSize);
                }
            };
        }

        if (id.startsWith("user_private_scenes#")) {
            final long userId = Long.valueOf(id.split("#")[1]);
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageUserPrivateScenes(userId, page, pageSize);
                }
            };
        }

        if (id.startsWith("user_public_scenes#")) {
            final long userId = Long.valueOf(id.split("#")[1]);
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageUserPublicScenes(userId, page, pageSize);
                }
            };
        }

        if (id.startsWith("user_likes#")) {
            final long userId = Long.valueOf(id.split("#")[1]);
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageUserLikedScenes(userId, page, pageSize);
                }
            };
        }

        if (id.startsWith("album_scenes#")) {
            final long albumId = Long.valueOf(id.split("#")[1]);
            pager = new ScenePager(this) {
                @Override
                public PageIterator<Scene> createIterator(int page, int pageSize) {
                    return sceneService.pageAlbumScenes(albumId, page, pageSize);
                }
            };
        }

        // Offline scenes need no id argument, so anything after the '#' is ignored.
        if (id.startsWith("offline_scenes#")) {
            pager = new ScenePager(this) {
                @Override
                public Iterator<Collection<Scene>> createIterator(int page, int pageSize) {
                    return sceneStore.pageOfflineScenes(page, pageSize);
                }
            };
        }

        if (id.startsWith("single_scene#")) {
            final String sceneId = id.split("#")[1];
            pager = new ScenePager(this) {
                @Override
                public Iterator<Collection<Scene>> createIterator(int page, int pageSize) {
                    return new Iterator<Collection<Scene>>() {

                        // Starts true so the iterator reports exactly one page; next() clears it.
                        private boolean hasNext = true;

                        @Override
                        public boolean hasNext() {
                            return hasNext;
                        }

                        @Override
                        public Collection<Scene> next() {
                            hasNext = false;
                            // The page number and page size are ignored, because the single page
                            // holds only the scene named by the id.
                            try {
                                // Check if the scene is here ... somewhere
                                Scene scene = sceneStore.get(sceneId);
                                if (scene == null) {
                                    // Go to the network
                                    scene = sceneService.getScene(sceneId);
                                }
                                return Collections.singletonList(scene);
                            } catch (IOException e) {
                                // next() cannot throw a checked IOException, so a failed network
                                // fetch is rethrown as NoSuchPageException.
                                throw new NoSuchPageException(e);
                            }
                        }

                        @Override
                        public void remove() {
                            throw new UnsupportedOperationException("Remove not supported");
                        }
                    };
                }
            };
        }

        // Provide an empty pager as default implementation
        if (pager == null) {
            pager = new ScenePager(this) {
                @Override
                public Iterator<Collection<Scene>> createIterator(int page, int pageSize) {
                    return FeedManager.emptyIterator();
                }
            };
        }

        return pager;
    }

}
