/*
 * Builds a comment list from the stored feed and pages more comments of one scene in from the
 * scene service. getResources copies the feed's contents, sorts the copy with the inherited
 * priority comparator and keeps only the entries that carry a comment. createPager works out the
 * scene id from the feed id once. The returned pager, with this manager as its registrar, uses
 * that id for every page it requests.
 */
package com.taldarex.seene.android.core.feed;

import android.content.Context;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.service.seene.SceneService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Feed manager for a scene's comments; the text after '#' of the feed id is the scene id.
 */
public class CommentsFeedManager extends FeedManager<Comment> {

    private final SceneService sceneService;

    public CommentsFeedManager(String id, Context context, FeedStore feedStore,
            FeedContentStore feedContentStore, SceneService sceneService) {
        super(id, context, feedStore, feedContentStore);
        this.sceneService = sceneService;
    }

    @Override
    public List<Comment> getResources() {
        List<Comment> comments = new ArrayList<Comment>();
        // With no feed the result is an empty list, never null.
        if (feed != null) {
            List<FeedContent> sortedFeedContent = new ArrayList<FeedContent>(feed.getContents());
            Collections.sort(sortedFeedContent, PRIORITY_COMPARATOR);
            for (FeedContent feedContent : sortedFeedContent) {
                if (feedContent.getComment() != null) {
                    comments.add(feedContent.getComment());
                }
            }
        }
        return comments;
    }

    @Override
    protected ResourcePager<Comment> createPager() {
        // The scene id is the segment after the first '#'. For the comments prefix followed by
        // "#42", sceneId is "42". An id without the comments prefix leaves it null.
        final String sceneId = id.startsWith(PREFIX_SCENE_COMMENTS) ? id.split("#")[1] : null;
        return new BaseResourcePager<Comment>(this) {
            @Override
            protected Iterator<Collection<Comment>> createIterator(int page, int pageSize) {
                // The explicit type argument gives both branches of the conditional the same
                // iterator type. A null sceneId means nothing is ever paged.
                return sceneId != null ? sceneService.pageComments(sceneId, page, pageSize)
                        : FeedManager.<Collection<Comment>>emptyIterator();
            }

            @Override
            protected Object getId(Comment comment) {
                // Loaded comments are told apart by this id.
                return comment.getId();
            }
        };
    }
}
