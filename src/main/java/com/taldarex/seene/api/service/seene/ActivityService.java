package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;

import java.io.IOException;
import java.util.List;

/**
 * Read-only service over the activity feed.
 */
public class ActivityService extends SeeneService {

    public ActivityService(ApiClient client) {
        super(client);
    }

    /**
     * Retrieves a list of activities.
     *
     * @return a list of found activities
     */
    public List<Activity> getActivities() throws IOException {
        // Loads every page of activities into memory at once.
        return getAll(pageActivities());
    }

    /**
     * Creates a page iterator to get all activities.
     *
     * @return a page iterator to iterate through all found activities
     */
    public PageIterator<Activity> pageActivities() {
        // Default page size is 20, starting at page 1.
        return pageActivities(20);
    }

    /**
     * Creates a page iterator to get all activities.
     *
     * @param size page size
     * @return a page iterator to iterate through all found activities
     */
    public PageIterator<Activity> pageActivities(int size) {
        return pageActivities(1, size);
    }

    /**
     * Creates a page iterator to get all activities.
     *
     * @param start starting page
     * @param size page size
     * @return a page iterator to iterate through all found activities
     */
    public PageIterator<Activity> pageActivities(int start, int size) {
        PagedRequest<Activity> request = createPagedRequest(start, size);
        request.setUri("/activities");
        // The response is parsed as ActivitiesContainer, not Activity, so the page meta is
        // available to the iterator.
        request.setType(ActivitiesContainer.class);
        return createPageIterator(request);
    }

    /**
     * Response shape for activity pages; the field names activities and meta must match the JSON
     * keys.
     */
    private static class ActivitiesContainer implements PageMetaProvider,
            ResourceProvider<Activity> {
        private List<Activity> activities;
        private PageMeta meta;

                @Override
                public List<Activity> getResources() {
                    return activities;
                }

                @Override
                public PageMeta getPageMeta() {
                    return meta;
                }
            }
}
