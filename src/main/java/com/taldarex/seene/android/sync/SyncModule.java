/*
 * Guice module for the sync layer. UserProvider resolves to AccountUserProvider, JobManager is a
 * singleton, and one singleton ApiClient, built by SeeneClients with that provider, backs every
 * service provider method. The services are unscoped, so each injection gets a new service object,
 * but all of them share the same client.
 */
package com.taldarex.seene.android.sync;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.seene.ActivityService;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.HomescreenService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SearchService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;

/**
 * Bindings of the sync layer: the web API client, signed for the user of the active account,
 * the API services on it, and the background job queue.
 */
public class SyncModule extends AbstractModule {

    @Override
    protected void configure() {
        // Anything that asks for a UserProvider, including apiClient below, gets the
        // account-backed implementation, so requests are signed for the active account's user.
        bind(UserProvider.class).to(AccountUserProvider.class);
        bind(JobManager.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    ApiClient apiClient(Application application, UserProvider userProvider) {
        // Singleton, so every service shares one client rather than building a new one per
        // injection.
        return SeeneClients.newInstance(application, userProvider);
    }

    /**
     * Each of these providers wraps the shared client in a fresh service. Adding a service means
     * adding one more method of this shape.
     */
    @Provides
    UserService userService(ApiClient client) {
        return new UserService(client);
    }

    @Provides
    SceneService sceneService(ApiClient client) {
        return new SceneService(client);
    }

    @Provides
    AlbumService albumService(ApiClient client) {
        return new AlbumService(client);
    }

    @Provides
    ActivityService activityService(ApiClient client) {
        return new ActivityService(client);
    }

    @Provides
    SearchService searchService(ApiClient client) {
        return new SearchService(client);
    }

    @Provides
    SecurityService securityService(ApiClient client) {
        return new SecurityService(client);
    }

    @Provides
    HomescreenService homescreenService(ApiClient client) {
        return new HomescreenService(client);
    }
}
