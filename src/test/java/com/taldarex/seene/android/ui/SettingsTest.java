package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.flurry.android.FlurryAgent;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.accounts.AccountConstants;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.events.ActivityLifeCycleEvent;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.rx.observers.DefaultSubscriber;
import com.taldarex.seene.android.ui.changelog.ChangelogActivity;
import com.taldarex.seene.android.ui.tutorial.IntroTutorialActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.VersionPreference;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen from the app's start: its entries open their screens, and the screens'
 * life cycle and the log out reach the analytics through the bus.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {

    @Test
    public void versionOpensTheChangelogFeedbackIsAChooserAndEventsReachAnalytics() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        AccountManager.get(app).addAccountExplicitly(new Account(ApiFill.USERNAMES[0],
                AccountConstants.ACCOUNT_TYPE), ApiFill.PASSWORD, null);
        AccountUtils.setActiveAccount(app, ApiFill.USERNAMES[0]);
        final List<Object> events = new ArrayList<>();
        Bus bus = AppInjector.of(app).getInstance(Bus.class);
        bus.subscribe(EventQueue.ACTIVITY_LIFE_CYCLE, new DefaultSubscriber<ActivityLifeCycleEvent>() {
            @Override
            public void onNext(ActivityLifeCycleEvent event) {
                events.add(event.getActivityClass());
            }
        });
        bus.subscribe(EventQueue.CURRENT_USER_CHANGED, new DefaultSubscriber<CurrentUserChangedEvent>() {
            @Override
            public void onNext(CurrentUserChangedEvent event) {
                events.add(event.getKind());
            }
        });

        Activity settings = Start.open(SettingsActivity.createIntent(), 1);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(R.id.container);
        Preference version = fragment.findPreference(app.getString(R.string.pref_key_version_show));
        assertTrue(version instanceof VersionPreference);
        assertTrue(version.getSummary().toString().contains("| Build "));
        assertEquals(ChangelogActivity.createIntent().getAction(), version.getIntent().getAction());
        Intent feedback = fragment.findPreference(app.getString(R.string.pref_key_support_show)).getIntent();
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent email = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);

        ((SeeneActivity) settings).tryLogoutCurrentUser();
        Start.settle(0);
        assertTrue(events.toString(), events.contains(SettingsActivity.class));
        assertTrue(events.toString(), events.contains(CurrentUserChangedEvent.USER_REMOVED));
    }

    @Test
    public void skippingTheWalkthroughFinishesItAndReachesAnalytics() throws Exception {
        StandInTestRunner.fill();
        int before = FlurryAgent.getLoggedEventCount();
        ActivityController<IntroTutorialActivity> controller = Robolectric.buildActivity(
                IntroTutorialActivity.class, IntroTutorialActivity.createIntent()).setup();
        Start.settle(1);
        controller.get().findViewById(R.id.ts_skip).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        Start.settle(0);
        assertEquals(before + 1, FlurryAgent.getLoggedEventCount());
    }
}
