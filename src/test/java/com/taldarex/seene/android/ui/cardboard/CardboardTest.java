/*
 * Drives the app's activities under Robolectric to check its Cardboard mode: the feed menu item,
 * the Cardboard launcher entry and an NFC badge each lead to CardboardScenesFeedActivity with a
 * scene feed id extra. The Cardboard screen must show the same scene texts in both eyes and move
 * between scenes on a touch and on the volume keys. Each test opens activities with Start.open and
 * reads the intents they start from the Robolectric shadow. With the main looper paused, it waits
 * on asynchronous loads through Start.until. setUp runs before every test, so each begins with
 * StandInTestRunner.fill, the walkthrough marked done and sensors added.
 */
package com.taldarex.seene.android.ui.cardboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.scene.BaseScenesFeedActivity;
import com.taldarex.seene.android.ui.scene.HashtagScenesActivity;
import com.taldarex.seene.android.ui.util.ItemsFragment;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.host.ndk.ShadowNativeViewer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Cardboard viewing of a feed from the start, with the API, engine and device stand-ins.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class CardboardTest {

    /**
     * Set again in setUp before each test; the helpers use it to resolve intents and to give the
     * launcher intent its package.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInTestRunner.fill();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        // The Cardboard viewer is exercised on a device given both rotation and motion sensors.
        Devices.addRotationSensors(app);
        Devices.addMotionSensors(app);
    }

    @Test
    public void feedMenuShowsItsScenesInBothEyesAndTheTriggerAndVolumeKeysStepThroughThem() throws Exception {
        // Returns only once the Cardboard item is visible, so the menu action below has an item to
        // act on.
        Activity timeline = loadedTimeline();
        Toolbar toolbar = (Toolbar) timeline.findViewById(R.id.toolbar_actionbar);
        // The started Cardboard intent is recorded by the activity's shadow rather than launched;
        // Start.open then creates that activity.
        toolbar.getMenu().performIdentifierAction(R.id.menu_cardboard, 0);

        Activity cardboard = Start.open(shadowOf(timeline).getNextStartedActivity(), 0);
        // Gives the viewer surfaces of 640 by 360 to draw its eyes on.
        Devices.attachSurfaces(cardboard.getWindow().getDecorView(), 640, 360);
        // The first scene of the timeline, caption and owner in each eye, its model in the viewer.
        assertTrue(Start.until(() -> viewer(cardboard) != null && viewer(cardboard).getModel() != null
                && viewer(cardboard).getEyeViews()[1] != null && Start.visibleTexts(cardboard).size() == 4, 30));
        // Read after the wait, so the viewer, its model and the second eye's view all exist.
        ShadowNativeViewer viewer = viewer(cardboard);
        List<String> texts = Start.visibleTexts(cardboard);
        // The four visible texts split two per eye, and the first eye's pair must equal the second
        // eye's pair.
        assertEquals(texts.subList(0, 2), texts.subList(2, 4));
        // The second text of the first eye stands for the current scene in the comparisons that
        // follow.
        String first = texts.get(1);
        float[][] eyes = viewer.getEyeViews();
        // Element 12 of a column-major 4x4 view matrix is its x translation, so the eyes must sit
        // 0.064 apart along x, within 1e-5.
        assertEquals(0.064f, eyes[0][12] - eyes[1][12], 1e-5f);

        // While the next scene's model loads, the progress overlay shows in place of the caption.
        final List<Runnable> loads = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the next scene's model load stays pending
        // and the overlays can be read mid-load.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable load) {
                loads.add(load);
            }
        });
        View view = cardboard.findViewById(R.id.cardboard_view);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) on the Cardboard view acts as the trigger that moves to
        // the next scene.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the paused main looper by one second, running what the touch posted and
        // anything delayed up to then, but not the captured loads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // eyeAlpha reads only child 0 of each overlay: progress fully shown, scene metadata
        // hidden.
        assertEquals(1f, eyeAlpha(cardboard, R.id.overlay_progress), 0f);
        assertEquals(0f, eyeAlpha(cardboard, R.id.overlay_scene_meta), 0f);
        // Restored before the loads are replayed, so any AsyncTask they start in turn runs instead
        // of being captured again.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        for (Runnable load : loads) {
            // Each captured load is submitted to the real pool, off the main looper, in the order
            // it was captured.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(load);
        }
        assertTrue(Start.until(() -> eyeAlpha(cardboard, R.id.overlay_progress) == 0f
                && eyeAlpha(cardboard, R.id.overlay_scene_meta) == 1f, 30));
        // Read after the overlays settle, so it belongs to the scene the touch moved to.
        String second = Start.visibleTexts(cardboard).get(1);
        assertTrue(!second.equals(first));

        // Volume down must move off the second scene and volume up must come back to it, so the
        // two keys step in opposite directions.
        cardboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(Start.until(() -> !Start.visibleTexts(cardboard).get(1).equals(second), 30));
        cardboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(Start.until(() -> second.equals(Start.visibleTexts(cardboard).get(1)), 30));
        // Detached, the view stops its GL thread.
        cardboard.setContentView(new View(cardboard));
    }

    @Test
    public void feedMenuShowsCardboardOnceTheFeedHasScenes() throws Exception {
        // A hashtag's feed opened before a scene is shared with it holds none for Cardboard.
        Hashtag hashtag = new Hashtag().setName("fresh");
        // Opened before any scene carries the tag; the panel's empty view showing marks the end of
        // its first load.
        Activity feed = Start.open(HashtagScenesActivity.createIntent(hashtag), 0);
        Menu menu = ((Toolbar) feed.findViewById(R.id.toolbar_actionbar)).getMenu();
        ItemsFragment<?> panel = (ItemsFragment<?>) ((FragmentActivity) feed).getSupportFragmentManager()
                .findFragmentById(R.id.primary_container);
        assertTrue(Start.until(() -> panel.getEmptyView().isShown(), 30));
        // With no scenes, the Cardboard item stays hidden.
        assertFalse(menu.findItem(R.id.menu_cardboard).isVisible());

        // Bob signs in through a plain client, and his user then backs a second client that the
        // upload goes through.
        User bob = new UserService(SeeneClients.newInstance(app)).authUser("bob", ApiFill.PASSWORD);
        ApiClient client = SeeneClients.newInstance(app, () -> bob);
        // The caption carries #fresh, the hashtag the feed was opened for; the layout's private
        // mListener is then called directly, as a pull to refresh would.
        ApiFill.upload(new SceneService(client), new SecurityService(client), "Just shared #fresh", Color.GRAY);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(
                feed.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        // Visible only once the reloaded feed holds the new scene.
        assertTrue(Start.until(() -> menu.findItem(R.id.menu_cardboard).isVisible(), 30));
        menu.performIdentifierAction(R.id.menu_cardboard, 0);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(CardboardScenesFeedActivity.class.getName(),
                intent.resolveActivity(app.getPackageManager()).getClassName());
        // The extra must name this hashtag's feed, not the timeline's.
        assertEquals(FeedManager.hashtagScenesFeedId(hashtag),
                intent.getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID"));
    }

    @Test
    public void cardboardLauncherEntryOpensTheTimelineInCardboard() throws Exception {
        // An ACTION_MAIN intent with the Cardboard category, limited to the app's package; the
        // entry it opens finishes itself and passes on to Cardboard.
        Activity launcher = Start.open(launcher("com.google.intent.category.CARDBOARD"), 0);
        assertTrue(launcher.isFinishing());
        assertCardboardOfTimeline(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void badgeSwitchesTheFeedInFrontToCardboardOrElseOpensTheTimelineInCardboard() throws Exception {
        // No feed is in front yet, so the badge's activity falls back to the timeline in
        // Cardboard.
        assertCardboardOfTimeline(shadowOf(Start.open(badge(), 0)).getNextStartedActivity());

        // With the timeline in front at its second scene, the badge reaches it through the bus.
        Activity timeline = loadedTimeline();
        ((BaseScenesFeedActivity) timeline).onPageSelected(1);
        // onPageSelected(1) makes the second scene current, and the pause puts the timeline where
        // an activity opening over it would leave it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(timeline);
        Start.open(badge(), 0);
        // Taken from the timeline's shadow, not the badge activity's, so the timeline itself
        // started the Cardboard intent.
        Intent intent = shadowOf(timeline).getNextStartedActivity();
        assertCardboardOfTimeline(intent);
        // Defaults to 0 when the extra is absent, so only a carried position of 1 passes.
        assertEquals(1, intent.getIntExtra("com.taldarex.seene.android.core.extra.POSITION", 0));
    }

    private static ShadowNativeViewer viewer(Activity cardboard) {
        // Can be null before the viewer exists, which is why the first test checks it for null in
        // its wait.
        return ShadowNativeViewer.of(cardboard.findViewById(R.id.cardboard_view));
    }

    /** The timeline once its scenes are loaded, which shows its Cardboard menu item. */
    private Activity loadedTimeline() throws Exception {
        Activity timeline = Start.open(launcher(Intent.CATEGORY_LAUNCHER), 0);
        Menu menu = ((Toolbar) timeline.findViewById(R.id.toolbar_actionbar)).getMenu();
        // The null check comes first, as findItem returns null while the item is not in the menu.
        assertTrue(Start.until(() -> menu.findItem(R.id.menu_cardboard) != null
                && menu.findItem(R.id.menu_cardboard).isVisible(), 30));
        return timeline;
    }

    private Intent launcher(String category) {
        // The package limits resolution to this app's activities, so the category picks among its
        // own entries.
        return new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
    }

    private static Intent badge() {
        // Carries the same URI both as intent data and as a single NDEF URI record in
        // EXTRA_NDEF_MESSAGES, as an NDEF_DISCOVERED intent delivers both.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("cardboard://v1.0.0"))
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {
                        new NdefMessage(NdefRecord.createUri("cardboard://v1.0.0"))});
    }

    private void assertCardboardOfTimeline(Intent intent) {
        // Resolved through the package manager, so an implicit intent passes as long as it lands
        // on CardboardScenesFeedActivity.
        assertEquals(CardboardScenesFeedActivity.class.getName(),
                intent.resolveActivity(app.getPackageManager()).getClassName());
        assertEquals(FeedManager.timelineScenesFeedId(app),
                intent.getStringExtra("com.taldarex.seene.android.core.extra.SCENE_FEED_ID"));
    }

    private static float eyeAlpha(Activity cardboard, int overlay) {
        // Only child 0 is read; the overlay must be a ViewGroup with at least one child.
        return ((ViewGroup) cardboard.findViewById(overlay)).getChildAt(0).getAlpha();
    }
}
