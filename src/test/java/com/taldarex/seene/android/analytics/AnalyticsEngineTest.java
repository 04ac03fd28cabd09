package com.taldarex.seene.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.flurry.android.FlurryAgent;
import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.util.Providers;
import com.taldarex.rxbus.AndroidRxBus;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.events.CaptureEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEngineTest {

    private Application app;
    private Bus bus;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        bus = AndroidRxBus.create();
        Injector injector = Guice.createInjector(new AnalyticsModule(), new AbstractModule() {
            @Override
            protected void configure() {
                bind(Application.class).toProvider(Providers.of(app));
                bind(Bus.class).toInstance(bus);
            }
        });
        injector.getInstance(AnalyticsEngine.class);
    }

    @Test
    public void busEventsReachTheProviderWhileAnalyticsIsOn() {
        int before = FlurryAgent.getLoggedEventCount();
        bus.publish(EventQueue.TRACKING, CaptureEvent.forStart());
        bus.publish(EventQueue.ONBOARDING, OnboardingEvent.skipWalkthrough());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 2, FlurryAgent.getLoggedEventCount());
    }

    @Test
    public void nothingIsSentWhileAnalyticsIsOff() {
        PreferenceUtils.setAnalyticsEnabled(app, false);
        int before = FlurryAgent.getLoggedEventCount();
        bus.publish(EventQueue.TRACKING, CaptureEvent.forStart());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, FlurryAgent.getLoggedEventCount());
    }
}
