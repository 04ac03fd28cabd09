/*
 * Drives the app's activities through Robolectric with a paused looper, after
 * StandInTestRunner.fill has set up the data the screens load. The first test follows a launcher
 * start: the timeline, an author name once a page has loaded, the walkthrough started once, and
 * the drawer's items when logged out. The second builds one caller-made intent per activity and
 * resolves each through the manifest's filters into a map keyed by class name. It then opens every
 * activity the package declares, gathering each failure so that one run reports all of them.
 */
package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.widget.ListView;

import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.accounts.LoginActivity;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.activity.UserActivitiesActivity;
import com.taldarex.seene.android.ui.cardboard.CardboardLauncherActivity;
import com.taldarex.seene.android.ui.cardboard.CardboardScenesFeedActivity;
import com.taldarex.seene.android.ui.changelog.ChangelogActivity;
import com.taldarex.seene.android.ui.scene.AlbumScenesActivity;
import com.taldarex.seene.android.ui.scene.HashtagScenesActivity;
import com.taldarex.seene.android.ui.scene.HomeScenesActivity;
import com.taldarex.seene.android.ui.scene.SceneCaptureActivity;
import com.taldarex.seene.android.ui.scene.SceneEditActivity;
import com.taldarex.seene.android.ui.scene.SceneExportActivity;
import com.taldarex.seene.android.ui.scene.SceneMetadataActivity;
import com.taldarex.seene.android.ui.scene.SceneViewActivity;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.scene.UserLikesActivity;
import com.taldarex.seene.android.ui.scene.UserScenesActivity;
import com.taldarex.seene.android.ui.tutorial.CaptureTutorialActivity;
import com.taldarex.seene.android.ui.tutorial.IntroTutorialActivity;
import com.taldarex.seene.android.ui.user.UserAccountViewActivity;
import com.taldarex.seene.android.ui.user.UserAvatarViewActivity;
import com.taldarex.seene.android.ui.user.UserEditActivity;
import com.taldarex.seene.android.ui.user.UserFollowersViewActivity;
import com.taldarex.seene.android.ui.user.UserFollowingViewActivity;
import com.taldarex.seene.android.ui.user.UserHomeActivity;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start and its screens, through the app's own classes, with the API stand-in.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ScreensTest {

    @Test
    public void launcherShowsTheTimelineAndTheWalkthroughOnce() throws Exception {
        // Runs before any screen opens, so the screens' loads see the data it prepares.
        StandInTestRunner.fill();
        // setPackage limits resolution to this app, so the launcher intent can only reach its own
        // launcher activity.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());

        Activity first = Start.open(launcher, 1);
        assertTrue(first instanceof TimelineScenesActivity);
        // Logged out, the timeline holds every user's public scenes; a page shows its author. The
        // load may take a while on a busy machine.
        boolean authorShown = false;
        // Up to 20 rounds of Start.settle(1), stopping as soon as a visible text equals one of
        // ApiFill.USERNAMES; Collections.disjoint returns false when the two collections share at
        // least one element.
        for (int wait = 0; wait < 20 && !authorShown; wait++) {
            Start.settle(1);
            authorShown = !Collections.disjoint(Start.visibleTexts(first), Arrays.asList(ApiFill.USERNAMES));
        }
        // On failure the message lists the texts that were visible, to show how far the page got.
        assertTrue(Start.visibleTexts(first).toString(), authorShown);
        // On the first start the timeline also starts the intro walkthrough; intents are compared
        // by action because createIntent builds them that way.
        assertEquals(IntroTutorialActivity.createIntent().getAction(),
                shadowOf(first).getNextStartedActivity().getAction());

        // Without an account the drawer offers to log in; its items open their screens.
        ListView drawer = (ListView) first.findViewById(R.id.navdrawer);
        // Logged out, position 0 is the login item and position 2 the home item; performItemClick
        // takes a null view and uses the position as the id.
        assertEquals(first.getString(R.string.navdrawer_item_login), drawer.getItemAtPosition(0));
        assertEquals(first.getString(R.string.navdrawer_item_home), drawer.getItemAtPosition(2));
        drawer.performItemClick(null, 2, 2);
        assertEquals(UserHomeActivity.createIntent().getAction(),
                shadowOf(first).getNextStartedActivity().getAction());

        // The walkthrough shows on the first start only.
        Activity second = Start.open(launcher, 0);
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void everyActivityOfTheManifestOpensFromItsIntent() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        // Marked done so that no launched activity starts the walkthrough on top of itself.
        PreferenceUtils.markWalkthroughDone(app);

        // The services are built over SeeneClients with the filled data. The user is the first
        // name in ApiFill.USERNAMES, and its first scene and first album feed the intents; get(0)
        // throws if the user has none.
        User user = new UserService(SeeneClients.newInstance(app)).getUser(ApiFill.USERNAMES[0]);
        Scene scene = new SceneService(SeeneClients.newInstance(app)).getUserScenes(user.getId()).get(0);
        Album album = new AlbumService(SeeneClients.newInstance(app)).getUserAlbums(user.getId()).get(0);
        // Only a name is set on the hashtag; no hashtag is loaded through the API.
        Hashtag hashtag = new Hashtag().setName("harbour");

        // The intents the callers make, one per activity.
        Map<String, Intent> intents = new LinkedHashMap<>();
        for (Intent intent : new Intent[] {
                TimelineScenesActivity.createIntent(app),
                HomeScenesActivity.createIntent(user, 0),
                UserScenesActivity.createIntent(user),
                UserLikesActivity.createIntent(user),
                HashtagScenesActivity.createIntent(hashtag),
                AlbumScenesActivity.createIntent(album),
                SceneViewActivity.createIntent(scene),
                SceneMetadataActivity.createIntent(scene),
                SceneEditActivity.createIntent(scene),
                SceneCaptureActivity.createIntent(),
                SceneExportActivity.createIntent(app, scene, "image/jpeg"),
                UserViewActivity.createIntent(app, user),
                UserAccountViewActivity.createIntent(user),
                UserEditActivity.createIntent(user),
                UserAvatarViewActivity.createIntent(user),
                UserFollowersViewActivity.createIntent(user),
                UserFollowingViewActivity.createIntent(user),
                UserHomeActivity.createIntent(),
                UserActivitiesActivity.createIntent(),
                SettingsActivity.createIntent(),
                WebActivity.createIntent("http://127.0.0.1/"),
                LicensesActivity.createIntent(),
                ChangelogActivity.createIntent(),
                VideoActivity.createIntent(0),
                PhotoImportActivity.createIntent(),
                IntroTutorialActivity.createIntent(),
                CaptureTutorialActivity.createIntent(),
                CardboardScenesFeedActivity.createIntent(FeedManager.timelineScenesFeedId(app)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("seene://users/" + user.getUsername())),
                new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, Uri.parse("cardboard://v1.0.0"))
                        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(
                                NdefRecord.createUri("cardboard://v1.0.0"))}),
                new Intent(app, CardboardLauncherActivity.class),
                new Intent(app, LoginActivity.class)}) {
            // Resolution goes through the package manager and the manifest's filters; null means
            // no activity accepts the intent, and the message names it.
            ComponentName target = intent.resolveActivity(app.getPackageManager());
            assertNotNull("no activity takes " + intent, target);
            // When two intents resolve to the same class, the later one replaces the earlier in
            // the map.
            intents.put(target.getClassName(), intent);
        }

        List<String> failures = new ArrayList<>();
        // GET_ACTIVITIES is needed, or the package info leaves its activities array empty.
        ActivityInfo[] activities = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // ActivityInfo.name holds the fully qualified class name, the same form as
            // ComponentName.getClassName above, so the lookup matches.
            Intent intent = intents.get(info.name);
            if (intent == null) {
                failures.add(info.name + ": no intent");
                continue;
            }
            // Throwable is caught, not only Exception, so that an Error in one activity is
            // recorded and the loop still opens the rest.
            try {
                Start.open(intent, 1);
            } catch (Throwable t) {
                failures.add(info.name + ": " + t);
            }
        }
        // All failures are reported in one message, each as the class name with its missing intent
        // or the thrown error.
        assertTrue(failures.toString(), failures.isEmpty());
    }
}
