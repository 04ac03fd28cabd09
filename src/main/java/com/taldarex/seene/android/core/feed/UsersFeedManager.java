/*
 * Maps a feed id of the form prefix#argument to a pager of users, and exposes the stored feed as a
 * priority-ordered user list. followers and following feeds page through UserService for the
 * numeric user id after the '#'. scene_likes pages through SceneService for the scene id, and any
 * other prefix gets an empty pager.
 */
package com.taldarex.seene.android.core.feed;

import android.content.Context;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.user.UserPager;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UsersFeedManager extends FeedManager<User> {

    private final UserService userService;
    private final SceneService sceneService;

    public UsersFeedManager(String id, Context context, FeedStore feedStore, FeedContentStore feedContentStore,
            UserService userService, SceneService sceneService) {
        super(id, context, feedStore, feedContentStore);
        this.userService = userService;
        this.sceneService = sceneService;
    }

    @Override
    public List<User> getResources() {
        // A null feed gives an empty list. The contents are copied and sorted by
        // PRIORITY_COMPARATOR, and contents whose getUser() is null are skipped, so only actual
        // users are returned.
        List<User> users = new ArrayList<User>();
        if (feed != null) {
            List<FeedContent> sortedFeedContent = new ArrayList<FeedContent>(feed.getContents());
            Collections.sort(sortedFeedContent, PRIORITY_COMPARATOR);
            for (FeedContent feedContent : sortedFeedContent) {
                if (feedContent.getUser() != null) {
                    users.add(feedContent.getUser());
                }
            }
        }
        return users;
    }

    @Override
    protected ResourcePager<User> createPager() {
        ResourcePager<User> pager = null;

        if (id.startsWith("followers#") || id.startsWith("following#")) {
            // The id is parsed once for both prefixes, so "followers#7" gives 7, and a non-numeric
            // argument throws NumberFormatException here. Only one of the two inner checks can
            // match a given id.
            final long userId = Long.valueOf(id.split("#")[1]);
            if (id.startsWith("followers#")) {
                pager = new UserPager(this) {
                    @Override
                    public PageIterator<User> createIterator(int page, int pageSize) {
                        return userService.pageFollowers(userId, page, pageSize);
                    }
                };
            }

            if (id.startsWith("following#")) {
                pager = new UserPager(this) {
                    @Override
                    public PageIterator<User> createIterator(int page, int pageSize) {
                        return userService.pageFollowing(userId, page, pageSize);
                    }
                };
            }
        }

        if (id.startsWith("scene_likes#")) {
            final String sceneId = id.split("#")[1];
            pager = new UserPager(this) {
                @Override
                public PageIterator<User> createIterator(int page, int pageSize) {
                    // Only the scene id is passed on; the page and pageSize requested by the pager
                    // are not forwarded to pageLikes.
                    return sceneService.pageLikes(sceneId);
                }
            };
        }

        // Provide an empty pager as default implementation
        if (pager == null) {
            pager = new UserPager(this) {
                @Override
                public Iterator<Collection<User>> createIterator(int page, int pageSize) {
                    return FeedManager.emptyIterator();
                }
            };
        }

        return pager;
    }

}
