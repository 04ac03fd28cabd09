/*
 * Builds an activity list from the stored feed and pages more activities in from the activity
 * service. getResources copies the feed's contents and sorts the copy with the inherited priority
 * comparator. It then keeps only the entries that carry an activity. createPager makes a pager
 * with this manager as its registrar, and the pager asks the service for pages only when the feed
 * id has the activities prefix.
 */
package com.taldarex.seene.android.core.feed;

import android.content.Context;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.service.seene.ActivityService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Feed manager for the signed-in user's activities (notifications).
 */
public class ActivitiesFeedManager extends FeedManager<Activity> {

    private final ActivityService activityService;

    public ActivitiesFeedManager(String id, Context context, FeedStore feedStore,
            FeedContentStore feedContentStore, ActivityService activityService) {
        super(id, context, feedStore, feedContentStore);
        this.activityService = activityService;
    }

    @Override
    public List<Activity> getResources() {
        List<Activity> activities = new ArrayList<Activity>();
        // With no feed the result is an empty list, never null.
        if (feed != null) {
            // Sorting a copy leaves the order of the feed's own contents as it was.
            List<FeedContent> sortedFeedContent = new ArrayList<FeedContent>(feed.getContents());
            Collections.sort(sortedFeedContent, PRIORITY_COMPARATOR);
            for (FeedContent feedContent : sortedFeedContent) {
                // Feed contents may hold other resource kinds; entries without an activity are
                // skipped.
                if (feedContent.getActivity() != null) {
                    activities.add(feedContent.getActivity());
                }
            }
        }
        return activities;
    }

    @Override
    protected ResourcePager<Activity> createPager() {
        return new BaseResourcePager<Activity>(this) {
            @Override
            protected Iterator<Collection<Activity>> createIterator(int page, int pageSize) {
                // Any other id gets an empty iterator, so the pager loads nothing for it.
                if (id.startsWith(PREFIX_ACTIVITIES)) {
                    return activityService.pageActivities(page, pageSize);
                }
                return FeedManager.emptyIterator();
            }

            @Override
            protected Object getId(Activity activity) {
                // The pager tells loaded activities apart by this id.
                return activity.getId();
            }
        };
    }
}
