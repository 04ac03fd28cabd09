/*
 * Subscribes once, in its constructor, to four bus queues and passes each event to the list that
 * enabledProviders returns. The analytics setting is read again for every event, so turning it on
 * or off takes effect on the next event without subscribing again. Only tracking events shield
 * each provider with a catch. A pause event also flushes each provider right after it is handed
 * over.
 */
package com.taldarex.seene.android.analytics;

import android.app.Application;

import com.google.inject.Inject;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.events.ActivityLifeCycleEvent;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.events.TrackingEvent;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.util.PreferenceUtils;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Hands the bus's tracking, onboarding, activity life cycle and current user events to every
 * analytics provider, while the user has analytics enabled in the settings.
 */
public class AnalyticsEngine {

    private final Application application;
    private final List<AnalyticsProvider> providers;

    @Inject
    public AnalyticsEngine(Application application, Bus eventBus, List<AnalyticsProvider> providers) {
        this.application = application;
        this.providers = providers;
        // The Subscription handles are not kept, so these subscriptions last as long as the bus
        // delivers to them.
        eventBus.subscribe(EventQueue.TRACKING, new DefaultSubscriber<TrackingEvent>() {
            @Override
            public void onNext(TrackingEvent event) {
                for (AnalyticsProvider provider : enabledProviders()) {
                    // A provider that throws is logged and skipped, and the remaining providers
                    // still get the event.
                    try {
                        provider.handleTrackingEvent(event);
                    } catch (RuntimeException e) {
                        Timber.e(e, "Analytics provider failed on %s", event);
                    }
                }
            }
        });
        eventBus.subscribe(EventQueue.ONBOARDING, new DefaultSubscriber<OnboardingEvent>() {
            @Override
            public void onNext(OnboardingEvent event) {
                // There is no catch here: a throwing provider stops the loop and the exception
                // reaches the bus's delivery. Under AndroidRxBus that ends this subscription.
                for (AnalyticsProvider provider : enabledProviders()) {
                    provider.handleOnboardingEvent(event);
                }
            }
        });
        eventBus.subscribe(EventQueue.ACTIVITY_LIFE_CYCLE, new DefaultSubscriber<ActivityLifeCycleEvent>() {
            @Override
            public void onNext(ActivityLifeCycleEvent event) {
                for (AnalyticsProvider provider : enabledProviders()) {
                    provider.handleActivityLifeCycleEvent(event);
                    // The flush follows the provider's own handling of the same pause event, one
                    // provider at a time.
                    if (event.getKind() == ActivityLifeCycleEvent.ON_PAUSE) {
                        provider.flush();
                    }
                }
            }
        });
        eventBus.subscribe(EventQueue.CURRENT_USER_CHANGED, new DefaultSubscriber<CurrentUserChangedEvent>() {
            @Override
            public void onNext(CurrentUserChangedEvent event) {
                for (AnalyticsProvider provider : enabledProviders()) {
                    provider.handleCurrentUserChangedEvent(event);
                }
            }
        });
    }

    /**
     * No provider gets anything while analytics is switched off in the settings.
     */
    private List<AnalyticsProvider> enabledProviders() {
        // The preference is read on every call and is not cached.
        if (!PreferenceUtils.isAnalyticsEnabled(application)) {
            // An empty list makes each handler loop do nothing.
            return Collections.emptyList();
        }
        return providers;
    }
}
