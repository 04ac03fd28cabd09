/*
 * Stores Activity objects through the helper's activity DAO and turns each SQLException into an
 * IOException naming the activity id. Paging of the user's activities is left to a feed manager
 * from the shared cache. The helper and the application are fetched from their providers on each
 * call.
 */
package com.taldarex.seene.android.persistence;

import android.app.Application;

import com.google.inject.Provider;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.service.seene.ActivityService;

import java.io.IOException;
import java.sql.SQLException;

public class DefaultActivityStore implements ActivityStore {

    private final Provider<Application> applicationProvider;
    private final Provider<ActivityService> activityServiceProvider;
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final FeedManagerCache feedManagerCache;

    public DefaultActivityStore(Provider<Application> applicationProvider,
            Provider<ActivityService> activityServiceProvider, Provider<DatabaseHelper> databaseHelperProvider,
            FeedManagerCache feedManagerCache) {
        this.applicationProvider = applicationProvider;
        this.activityServiceProvider = activityServiceProvider;
        this.databaseHelperProvider = databaseHelperProvider;
        this.feedManagerCache = feedManagerCache;
    }

    @Override
    public Activity get(long activityId) throws IOException {
        try {
            // queryForId returns null when no row has this id; with the DAO's object cache on, it
            // may return an instance already in memory.
            return databaseHelperProvider.get().getActivityDao().queryForId(activityId);
        } catch (SQLException e) {
            throw new IOException("Exception getting activity for id: " + activityId, e);
        }
    }

    @Override
    public Activity createIfNotExists(Activity activity) throws IOException {
        try {
            // createIfNotExists inserts the activity only when no row has its id; otherwise it
            // returns the stored one and leaves that row unchanged.
            return databaseHelperProvider.get().getActivityDao().createIfNotExists(activity);
        } catch (SQLException e) {
            throw new IOException("Exception creating activity with id: " + activity.getId(), e);
        }
    }

    @Override
    public Activity update(Activity updatedActivity) throws IOException {
        try {
            // When a row exists, ObjectUtils.copyNonNull is given the incoming and stored objects,
            // and the stored object is what gets saved and returned; otherwise the incoming object
            // is saved as it is.
            Activity cachedActivity = databaseHelperProvider.get().getActivityDao().queryForId(updatedActivity.getId());
            if (cachedActivity != null) {
                ObjectUtils.copyNonNull(updatedActivity, cachedActivity);
            } else {
                cachedActivity = updatedActivity;
            }
            // createOrUpdate inserts when no row has this id and updates otherwise, so one call
            // covers both branches above.
            databaseHelperProvider.get().getActivityDao().createOrUpdate(cachedActivity);
            return cachedActivity;
        } catch (SQLException e) {
            throw new IOException("Exception updating activity with id: " + updatedActivity.getId(), e);
        }
    }

    @Override
    public void delete(Activity activity) throws IOException {
        try {
            databaseHelperProvider.get().getActivityDao().delete(activity);
        } catch (SQLException e) {
            throw new IOException("Exception deleting activity with id: " + activity.getId(), e);
        }
    }

    @Override
    public ResourcePager<Activity> pageUserActivities() {
        // The feed id comes from FeedManager.activitiesFeedId for the current application, and the
        // cache supplies the manager that pages through that feed.
        return feedManagerCache.getActivitiesFeedManger(FeedManager.activitiesFeedId(applicationProvider.get()));
    }
}
