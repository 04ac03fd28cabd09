/*
 * Activity list for the current user, built by handing the ActivityStore's user activity pager to
 * the base fragment, which handles display and navigation.
 */
package com.taldarex.seene.android.ui.activity;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.ActivityStore;
import com.taldarex.seene.api.Activity;

public class UserActivitiesListFragment extends PagedActivitiesListFragment {
    /**
     * UserActivitiesActivity adds the fragment and looks it up after recreation under this tag.
     */
    public final static String TAG = "UserActivitiesFragment";

    @Inject
    ActivityStore activityStore;

    @Override
    protected ResourcePager<Activity> createPager() {
        return activityStore.pageUserActivities();
    }
}
