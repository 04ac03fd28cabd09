/*
 * Tests the settings screen, the intro walkthrough and the video screen. Analytics are observed as
 * differences in FlurryAgent.getLoggedEventCount around an action, and life cycle and user changes
 * through subscribers on the app's Bus. Each test marks the walkthrough done unless it exercises
 * the walkthrough itself. Tests that build IntroTutorialActivity through an ActivityController
 * drive its pause, stop and destroy themselves, so events sent on those steps are counted.
 */
package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.VideoView;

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
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.tutorial.IntroEffectsTutorialFragment;
import com.taldarex.seene.android.ui.tutorial.IntroTutorialActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.VersionPreference;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.host.ndk.ShadowNativeViewer;
import com.taldarex.seene.ndk.ModelView;
import com.taldarex.seene.ndk.filter.DepthBasedFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen, the walkthrough and the video screen from the app's start: the settings'
 * entries open their screens, the screens' life cycle, the log out and the walkthrough's skip reach
 * the analytics unless it is switched off.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsTest {

    @Test
    public void versionOpensTheChangelogFeedbackIsAChooserAndEventsReachAnalytics() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        // An account of the app's type is added and made active, so the log out below has a
        // current user to remove.
        AccountManager.get(app).addAccountExplicitly(new Account(ApiFill.USERNAMES[0],
                AccountConstants.ACCOUNT_TYPE), ApiFill.PASSWORD, null);
        AccountUtils.setActiveAccount(app, ApiFill.USERNAMES[0]);
        // One list takes both the activity classes from life cycle events and the kinds from user
        // change events, so the checks below look for each in the same place.
        final List<Object> events = new ArrayList<>();
        Bus bus = AppInjector.of(app).getInstance(Bus.class);
        // Subscribing before the settings screen opens is what lets its life cycle events be
        // caught.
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

        Activity settings = Start.open(SettingsActivity.createIntent(), 0);
        PreferenceFragment fragment = settingsFragment(settings);
        Preference version = fragment.findPreference(app.getString(R.string.pref_key_version_show));
        assertTrue(version instanceof VersionPreference);
        // The version entry's summary must carry the build part, "| Build ", and its intent must
        // open the changelog.
        assertTrue(version.getSummary().toString().contains("| Build "));
        assertEquals(ChangelogActivity.createIntent().getAction(), version.getIntent().getAction());
        Intent feedback = fragment.findPreference(app.getString(R.string.pref_key_support_show)).getIntent();
        // The feedback entry wraps a mailto intent with a non-empty body in a chooser, so the user
        // can pick any mail app.
        assertEquals(Intent.ACTION_CHOOSER, feedback.getAction());
        Intent email = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", email.getData().getScheme());
        assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);

        ((SeeneActivity) settings).tryLogoutCurrentUser();
        // The result of the wait is not asserted; the two assertions below report the collected
        // events if USER_REMOVED never arrived.
        Start.until(() -> events.contains(CurrentUserChangedEvent.USER_REMOVED), 10);
        assertTrue(events.toString(), events.contains(SettingsActivity.class));
        assertTrue(events.toString(), events.contains(CurrentUserChangedEvent.USER_REMOVED));
    }

    @Test
    public void upReturnsToTheTimeline() throws Exception {
        // The walkthrough is marked done so that going up to the timeline starts nothing else
        // first.
        PreferenceUtils.markWalkthroughDone(RuntimeEnvironment.getApplication());
        Activity settings = Start.open(SettingsActivity.createIntent(), 0);
        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbar_actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The navigation button is found by its content description being the same object as
            // the toolbar's navigation description (reference equality), not by an id.
            if (toolbar.getChildAt(i).getContentDescription() == toolbar.getNavigationContentDescription()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Up finishes settings and starts the timeline explicitly by class name.
        assertTrue(settings.isFinishing());
        assertEquals(TimelineScenesActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void analyticsSwitchedOffInTheSettingsSendsNoEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        Activity settings = Start.open(SettingsActivity.createIntent(), 0);
        PreferenceFragment fragment = settingsFragment(settings);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference analytics = fragment.findPreference(app.getString(R.string.pref_key_analytics_enabled));
        // The analytics preference is found in the list adapter by identity and clicked once; the
        // assertion after it shows the switch starts on, since one click leaves it off.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == analytics) {
                list.performItemClick(null, i, i);
            }
        }
        assertFalse(PreferenceUtils.isAnalyticsEnabled(app));

        // The walkthrough is then skipped and torn down, and the count must not change once
        // Start.settle(0) has run the pending work.
        int before = FlurryAgent.getLoggedEventCount();
        ActivityController<IntroTutorialActivity> controller = Robolectric.buildActivity(
                IntroTutorialActivity.class, IntroTutorialActivity.createIntent()).setup();
        controller.get().findViewById(R.id.ts_skip).performClick();
        controller.pause().stop().destroy();
        Start.settle(0);
        assertEquals(before, FlurryAgent.getLoggedEventCount());
    }

    @Test
    public void videoPlaysTheResourceOfItsExtraAndSkipClosesIt() throws Exception {
        PreferenceUtils.markWalkthroughDone(RuntimeEnvironment.getApplication());
        // The app names no video of its own and Robolectric's video view decodes none, so an
        // image resource of the app stands for one.
        int video = R.drawable.ic_launcher_48dp;
        // The second argument to createIntent is passed as true; the test expects the skip button
        // to close the activity.
        Activity activity = Start.open(VideoActivity.createIntent(video, true), 0);
        VideoView view = (VideoView) activity.findViewById(R.id.vv_main);
        // The shadow records the Uri it was given, and that Uri must end in "/" and the resource
        // id, naming the resource by number.
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + video));
        // START means the activity asked the view to play.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.bt_skip).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skippingTheWalkthroughFinishesItAndReachesAnalytics() throws Exception {
        // The walkthrough is not marked done here, and skipping it must log exactly one event once
        // the controller has torn the activity down.
        StandInTestRunner.fill();
        int before = FlurryAgent.getLoggedEventCount();
        ActivityController<IntroTutorialActivity> controller = Robolectric.buildActivity(
                IntroTutorialActivity.class, IntroTutorialActivity.createIntent()).setup();
        controller.get().findViewById(R.id.ts_skip).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(Start.until(() -> FlurryAgent.getLoggedEventCount() == before + 1, 5));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walkthroughShowsItsFourPagesOnTheFirstStartAndEndsWithoutASkip() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Nothing is marked done, so the first launch starts the walkthrough; that intent is taken
        // from the timeline and used to build the controller.
        Activity timeline = Start.open(launcher, 0);
        ActivityController<IntroTutorialActivity> controller = Robolectric.buildActivity(
                IntroTutorialActivity.class, shadowOf(timeline).getNextStartedActivity()).setup();
        IntroTutorialActivity intro = controller.get();
        // The walkthrough counts as done once it has started, so a skip is not what records it.
        assertTrue(PreferenceUtils.isWalkthroughDone(app));
        final ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_tutorial);
        // The pager's pages are only checked once it has created children, and surfaces are
        // attached only after that.
        Start.until(() -> pager.getChildCount() > 0, 5);
        Devices.attachSurfaces(intro.getWindow().getDecorView(), 480, 800);
        // Its bundled model shown, the welcome page's viewer tells that it has the depth filter,
        // and the effects page joins the pages.
        assertTrue(Start.until(() -> pager.getAdapter().getCount() == 4, 20));
        assertTrue(Start.visibleTexts(intro).contains(app.getString(R.string.tutorial_intro_effects_title)));
        // The effects page's demonstration: its viewer gets the depth filter and a depth picked
        // within its bundled model's range (0.6 to 10).
        pager.setCurrentItem(1, false);
        // Surfaces are attached again after the move, so the effects page's views have them as
        // well.
        Devices.attachSurfaces(intro.getWindow().getDecorView(), 480, 800);
        Fragment effects = null;
        // The loop keeps the last IntroEffectsTutorialFragment in the fragment list, and null if
        // there is none.
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            effects = page instanceof IntroEffectsTutorialFragment ? page : effects;
        }
        // ReflectionHelpers reads the fragment's private oeModelViewFragment field to reach its
        // ModelView.
        final ModelView view = ((ModelViewFragment) ReflectionHelpers.getField(effects, "oeModelViewFragment")).getModelView();
        assertTrue(Start.until(() -> {
            // ShadowNativeViewer.of can return null until the native viewer is set up, so both it
            // and its filter are checked for null on each poll.
            ShadowNativeViewer viewer = ShadowNativeViewer.of(view);
            DepthBasedFilter filter = viewer != null ? viewer.getDepthFilter() : null;
            return filter != null && filter.getSelectedDepth() >= 0.6f && filter.getSelectedDepth() <= 10f;
        }, 20));

        int before = FlurryAgent.getLoggedEventCount();
        // Page 3 is the last of the four; there the skip control reads the let's-go label, and
        // clicking it finishes the walkthrough.
        pager.setCurrentItem(3, false);
        TextSwitcher skip = (TextSwitcher) intro.findViewById(R.id.ts_skip);
        assertEquals(app.getString(R.string.button_letsgo), ((TextView) skip.getCurrentView()).getText().toString());
        skip.performClick();
        assertTrue(intro.isFinishing());
        // Replacing the content detaches the page viewers before the controller tears the activity
        // down.
        intro.setContentView(new android.view.View(intro));
        controller.pause().stop().destroy();
        Start.settle(0);
        // Ending on the last page logs nothing: the count is the same as before the move, unlike a
        // skip from an earlier page.
        assertEquals(before, FlurryAgent.getLoggedEventCount());
    }

    /**
     * The settings preferences live in a framework PreferenceFragment in R.id.container, so the
     * framework fragment manager is used, not the support one.
     */
    private static PreferenceFragment settingsFragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }
}
