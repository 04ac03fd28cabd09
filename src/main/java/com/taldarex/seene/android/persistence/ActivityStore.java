/*
 * Declares persistence for Activity records: lookup by id, update, delete, insert when absent, and
 * a pager over the user's activities; every method except the pager declares IOException.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.api.Activity;

import java.io.IOException;

public interface ActivityStore {

    Activity get(long id) throws IOException;

    Activity update(Activity activity) throws IOException;

    void delete(Activity activity) throws IOException;

    Activity createIfNotExists(Activity activity) throws IOException;

    ResourcePager<Activity> pageUserActivities();

}
