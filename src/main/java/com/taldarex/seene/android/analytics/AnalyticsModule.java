/*
 * Guice bindings for analytics: the properties and the engine are singletons, and the provider
 * list injected into the engine holds one Flurry provider.
 */
package com.taldarex.seene.android.analytics;

import android.app.Application;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.taldarex.seene.android.analytics.flurry.FlurryAnalyticsProvider;

import java.util.Collections;
import java.util.List;

public class AnalyticsModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AnalyticsProperties.class).in(Singleton.class);
        // As a singleton, the engine's constructor, and so its bus subscriptions, runs at most
        // once per injector.
        bind(AnalyticsEngine.class).in(Singleton.class);
    }

    @Provides
    @Singleton
    List<AnalyticsProvider> analyticsProviders(Application app, AnalyticsProperties properties) {
        // The singleton list is immutable.
        return Collections.<AnalyticsProvider>singletonList(
                new FlurryAnalyticsProvider(app, properties));
    }
}
