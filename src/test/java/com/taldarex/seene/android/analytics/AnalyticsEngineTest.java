/*
 * Publishes events on the app's Bus and counts what FlurryAgent logged. Events on the TRACKING and
 * ONBOARDING queues should each reach it while analytics is on, and none should once
 * PreferenceUtils turns it off. The Bus is taken from the app's injector, so it is the instance
 * the running app subscribes to.
 */
package com.taldarex.seene.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.events.CaptureEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's analytics engine, started by SeeneApp, hands the bus's events to the Flurry provider.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsEngineTest {

    private Application app;
    private Bus bus;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bus = AppInjector.of(app).getInstance(Bus.class);
    }

    @Test
    public void busEventsReachTheProviderWhileAnalyticsIsOn() {
        // The count is compared with the value read before publishing, so only the events sent
        // here are measured.
        int before = FlurryAgent.getLoggedEventCount();
        bus.publish(EventQueue.TRACKING, CaptureEvent.forStart());
        bus.publish(EventQueue.ONBOARDING, OnboardingEvent.skipWalkthrough());
        // Delivery runs through the main looper, so it must be idled before counting; without this
        // the count would not have changed yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, FlurryAgent.getLoggedEventCount());
    }

    @Test
    public void nothingIsSentWhileAnalyticsIsOff() {
        // Turned off before publishing, so the event sent below is already filtered out.
        PreferenceUtils.setAnalyticsEnabled(app, false);
        int before = FlurryAgent.getLoggedEventCount();
        bus.publish(EventQueue.TRACKING, CaptureEvent.forStart());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, FlurryAgent.getLoggedEventCount());
    }
}
