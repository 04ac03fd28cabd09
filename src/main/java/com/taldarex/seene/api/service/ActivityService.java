package com.taldarex.seene.api.service;

import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.PageMeta;
import com.taldarex.seene.api.PageMetaProvider;
import com.taldarex.seene.api.ResourceProvider;
import com.taldarex.seene.api.client.PageIterator;
import com.taldarex.seene.api.client.PagedRequest;
import com.taldarex.seene.api.client.SeeneClient;
import com.taldarex.seene.api.client.SeeneConstants;

import java.io.IOException;
import java.util.List;

/**
 * Service for socially relevant actions on the current user.
 * <p>
 * This service currently only allows retrieving activities.
 */
public class ActivityService extends SeeneService {

    /**
     * Creates a new service.
     */
    public ActivityService() {
        super();
    }

    /**
     * Creates a new service.
     * 
     * @param client The client used to execute REST calls.
     */
    public ActivityService(SeeneClient client) {
        super(client);
    }

    /**
     * Returns a list of all activities.
     */
    public List<Activity> getActivities() throws IOException {
        // Loads every page one after another, 20 activities per page, starting at page 1, before
        // it returns.
        return getAll(pageActivities());
    }

    /**
     * @see #getActivities()
     */
    public PageIterator<Activity> pageActivities() {
        return pageActivities(20);
    }

    /**
     * @see #getActivities()
     */
    public PageIterator<Activity> pageActivities(int size) {
        return pageActivities(1, size);
    }

    /**
     * @see #getActivities()
     */
    public PageIterator<Activity> pageActivities(int start, int size) {
        // The JSON is read into ActivitiesContainer, which supplies both the items and the page
        // metadata the iterator needs to move to the next page.
        PagedRequest<Activity> request = createPagedRequest(start, size);
        request.setUri(SeeneConstants.SEGMENT_ACTIVITIES);
        request.setType(ActivitiesContainer.class);
        return createPageIterator(request);
    }

    /**
     * Wrapper class for the JSON data.
     */
    private static class ActivitiesContainer implements PageMetaProvider, ResourceProvider<Activity> {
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
