/*
 * Feeds the inherited paged activity list from the injected ActivityStore: createPager hands back
 * the pager from pageUserActivities, and PagedActivitiesListFragment does the paging and display.
 */
package com.taldarex.seene.android.ui.activity;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.ActivityStore;
import com.taldarex.seene.api.Activity;

public class UserActivitiesFragment extends PagedActivitiesListFragment {

    public static final String TAG = UserActivitiesFragment.class.getSimpleName();

    @Inject
    ActivityStore activityStore;

    @Override
    protected ResourcePager<Activity> createPager() {
        return activityStore.pageUserActivities();
    }
}
