/*
 * Callbacks the analytics engine invokes for each kind of bus event it forwards, only while
 * analytics is enabled.
 */
package com.taldarex.seene.android.analytics;

import com.taldarex.seene.android.events.ActivityLifeCycleEvent;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.events.TrackingEvent;

/**
 * An analytics service that the {@link AnalyticsEngine} hands the bus's events to.
 */
public interface AnalyticsProvider {

    /**
     * The engine calls this right after handing over an activity pause event.
     */
    void flush();

    void handleActivityLifeCycleEvent(ActivityLifeCycleEvent event);

    void handleCurrentUserChangedEvent(CurrentUserChangedEvent event);

    void handleTrackingEvent(TrackingEvent event);

    void handleOnboardingEvent(OnboardingEvent event);
}
