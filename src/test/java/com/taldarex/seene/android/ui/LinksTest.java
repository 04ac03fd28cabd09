/*
 * Opens screens from the drawer, scene metadata, notifications and view intents, and checks which
 * activity each one starts. Start.open drives each screen with the looper paused. screen() reduces
 * a started intent to the simple name of the activity it resolves to, or else its action. openLink
 * waits on a launched link until that activity finishes or a failure dialog appears, and
 * collectTags walks a view tree for hashtag spans so the test can click them.
 */
package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.scene.AlbumScenesActivity;
import com.taldarex.seene.android.ui.scene.HashtagScenesActivity;
import com.taldarex.seene.android.ui.scene.SceneMetadataActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.AlbumService;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Featured albums, hashtag scenes, notifications and links into the app, from the start with the
 * API stand-in.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LinksTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StandInTestRunner.fill();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
    }

    @Test
    public void featuredAlbumsFromTheDrawerShowTheirCoversAndOpenTheirScenes() throws Exception {
        Activity home = Start.open(fromDrawer(R.string.navdrawer_item_home), 3);
        assertTrue(Start.visibleTexts(home).contains("Around town"));
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The last visible row is used for the cover and click checks; its cover must have loaded
        // as a bitmap.
        View row = list.getChildAt(list.getChildCount() - 1);
        ImageView cover = (ImageView) row.findViewById(R.id.iv_album_cover);
        assertTrue(cover.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        list.performItemClick(row, list.getChildCount() - 1, row.getId());
        Activity albumScenes = Start.open(shadowOf(home).getNextStartedActivity(), 2);
        assertTrue(albumScenes instanceof AlbumScenesActivity);
        assertTrue(Start.visibleTexts(albumScenes).contains("Market day #city"));
    }

    @Test
    public void hashtagsOfACaptionAndACommentOpenTheirScenes() throws Exception {
        User alice = new UserService(SeeneClients.newInstance(app)).getUser(ApiFill.USERNAMES[0]);
        // Keeps the last of the first sample user's scenes whose caption ends in #harbour; a
        // non-matching caption leaves the earlier match in place.
        Scene harbour = null;
        for (Scene scene : new SceneService(SeeneClients.newInstance(app)).getUserScenes(alice.getId())) {
            harbour = scene.getCaption().endsWith("#harbour") ? scene : harbour;
        }
        Activity metadata = Start.open(SceneMetadataActivity.createIntent(harbour), 2);
        List<ClickableSpanOf> tags = new ArrayList<>();
        // The caption is laid out before the comment, which the list comparison below relies on.
        collectTags(metadata.getWindow().getDecorView(), tags);
        assertEquals(Arrays.asList(harbour.getCaption(), "Lovely depth, @alice! #harbour"),
                Arrays.asList(tags.get(0).text, tags.get(1).text));
        // Each tag, caption and comment alike, must open the same hashtag screen with the same
        // title.
        for (ClickableSpanOf tag : tags) {
            tag.span.onClick(null);
            // settle(1) lets the click start its activity before the shadow is read.
            Start.settle(1);
            Activity scenes = Start.open(shadowOf(metadata).getNextStartedActivity(), 2);
            assertTrue(scenes instanceof HashtagScenesActivity);
            assertEquals("#harbour", scenes.getTitle().toString());
            assertTrue(Start.visibleTexts(scenes).contains("#harbour at dusk"));
        }

        // Emoji before a comment's hashtag (the server counts a link's place in code points): the
        // link still starts at the hashtag.
        final User bob = new UserService(SeeneClients.newInstance(app)).authUser(ApiFill.USERNAMES[1], ApiFill.PASSWORD);
        // The comment is posted as the second sample user, through a client built around that
        // authenticated user.
        SceneService bobsScenes = new SceneService(SeeneClients.newInstance(app, () -> bob));
        Scene dusk = null;
        for (Scene scene : bobsScenes.getUserScenes(bob.getId())) {
            dusk = scene.getCaption().equals("#harbour at dusk") ? scene : dusk;
        }
        // The escaped characters sit before the hashtag, so char offsets and code-point offsets of
        // the '#' differ.
        String emoji = "Sunset \uD83C\uDF05\uD83C\uDF05\uD83C\uDF05 #harbour";
        bobsScenes.createComment(dusk.getId(), emoji);
        tags.clear();
        collectTags(Start.open(SceneMetadataActivity.createIntent(dusk), 2).getWindow().getDecorView(), tags);
        // Exactly two tags are expected, the caption and the new comment, with the comment's full
        // text at index 1.
        assertEquals(2, tags.size());
        assertEquals(emoji, tags.get(1).text);
    }

    @Test
    public void notificationsShowWhatOthersDidAndOpenTheirTargets() throws Exception {
        // The account as the log-in adds it.
        User alice = new UserService(SeeneClients.newInstance(app)).authUser(ApiFill.USERNAMES[0], ApiFill.PASSWORD);
        Bundle userData = new Bundle();
        // The server id is stored under the literal key "user_id".
        userData.putString("user_id", String.valueOf(alice.getId()));
        AccountManager.get(app).addAccountExplicitly(new Account(alice.getUsername(), "com.taldarex"),
                ApiFill.PASSWORD, userData);
        AccountUtils.setActiveAccount(app, alice.getUsername());

        Activity activities = Start.open(fromDrawer(R.string.navdrawer_item_activities), 3);
        List<String> texts = Start.visibleTexts(activities);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("@carol commented: Lovely depth, @alice! #harbour",
                "@bob liked your scene.", "@bob started following you.")));
        ListView list = (ListView) activities.findViewById(android.R.id.list);
        Set<String> targets = new HashSet<>();
        // Clicks each visible row and keeps the simple name of the screen it starts; the set
        // collapses repeats, so it must hold exactly the scene and user screens.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            Start.settle(1);
            targets.add(screen(shadowOf(activities).getNextStartedActivity()));
        }
        assertEquals(new HashSet<>(Arrays.asList("SceneViewActivity", "UserViewActivity")), targets);
    }

    @Test
    public void everyLinkFormOpensItsScreenThroughTheRouter() throws Exception {
        // In a fresh run, a scene link shows the scene's owner, whose name opens the profile.
        User bob = new UserService(SeeneClients.newInstance(app)).getUser(ApiFill.USERNAMES[1]);
        Scene bobs = new SceneService(SeeneClients.newInstance(app)).getUserScenes(bob.getId()).get(0);
        // The scene link is opened on its own, and the router starts the scene view later, which
        // is why the test polls for it.
        final Activity router = Start.open(new Intent(Intent.ACTION_VIEW, Uri.parse("seene://scenes/" + bobs.getId())), 0);
        assertTrue(Start.until(() -> shadowOf(router).peekNextStartedActivity() != null, 20));
        final Activity sceneView = Start.open(shadowOf(router).getNextStartedActivity(), 0);
        // The username view must be shown and hold the owner's name before it is clicked.
        assertTrue(Start.until(() -> ((TextView) sceneView.findViewById(R.id.tv_username)).isShown()
                && ((TextView) sceneView.findViewById(R.id.tv_username)).getText().toString().equals(ApiFill.USERNAMES[1]), 20));
        sceneView.findViewById(R.id.tv_username).performClick();
        assertEquals("UserViewActivity", screen(shadowOf(sceneView).getNextStartedActivity()));

        User alice = new UserService(SeeneClients.newInstance(app)).getUser(ApiFill.USERNAMES[0]);
        Scene scene = new SceneService(SeeneClients.newInstance(app)).getUserScenes(alice.getId()).get(0);
        Album album = new AlbumService(SeeneClients.newInstance(app)).getUserAlbums(alice.getId()).get(0);
        // Each row pairs a link path with what it must open: a simple class name, the chooser
        // action, or "failed" when the router shows its error dialog. Ids, short codes and names
        // all count; unknown names, ids and codes must fail.
        String[][] forms = {
                {"users/" + alice.getId(), "UserViewActivity"}, {"u/alice", "UserViewActivity"},
                {"@alice", "UserViewActivity"}, {"users/" + alice.getId() + "/scenes", "UserScenesActivity"},
                {"u/alice/likes", "UserLikesActivity"}, {"@bob/scenes", "UserScenesActivity"},
                {"@bob/likes", "UserLikesActivity"}, {"scenes/" + scene.getId(), "SceneViewActivity"},
                {"s/" + scene.getShortCode(), "SceneViewActivity"},
                {"scenes/" + scene.getId() + "/meta", "SceneMetadataActivity"},
                {"s/" + scene.getShortCode() + "/comments", "SceneMetadataActivity"},
                {"albums/" + album.getId(), "AlbumScenesActivity"}, {"a/" + album.getShortCode(), "AlbumScenesActivity"},
                {"hashtags/harbour", "HashtagScenesActivity"}, {"h/city", "HashtagScenesActivity"},
                {"legal/privacy", "WebActivity"}, {"legal/tos", "WebActivity"},
                {"support", Intent.ACTION_CHOOSER}, {"u/nobody", "failed"}, {"users/999", "failed"},
                {"s/nocode", "failed"}};
        List<String> wrong = new ArrayList<>();
        for (String[] form : forms) {
            // Each form is tried under both the app scheme and the web address. Mismatches are
            // gathered rather than asserted one by one, so a single run lists all of them.
            for (String prefix : new String[] {"seene://", "https://seene.co/"}) {
                String opened = openLink(new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + form[0])));
                if (!opened.equals(form[1])) {
                    wrong.add(prefix + form[0] + " opened " + opened);
                }
            }
        }
        // wrong is passed as the message here too, so the gathered mismatches show even if this
        // check fails before the last assert.
        assertEquals(wrong.toString(), "HashtagScenesActivity",
                openLink(new Intent(Intent.ACTION_VIEW, Uri.parse("seene://#street"))));
        // Any other web address opens the web screen.
        assertEquals("WebActivity", openLink(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://example.com/page")).setClass(app, UriLauncherActivity.class)));
        assertTrue(wrong.toString(), wrong.isEmpty());
    }

    /** Opens the link the way the system does; the screen the router opened, or "failed". */
    private String openLink(Intent link) throws Exception {
        // The latest dialog from before the launch is kept, so failed() reacts only to a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity launcher = Start.open(link, 0);
        // Polls at most 200 times, 20 ms apart, settling the looper each time, until the launcher
        // finishes or a new failure dialog shows.
        for (int i = 0; i < 200 && !launcher.isFinishing() && !failed(before); i++) {
            Start.settle(0);
            Thread.sleep(20);
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // "nothing" marks a link that neither started a screen nor failed within the wait.
        return next != null ? screen(next) : failed(before) ? "failed" : "nothing";
    }

    /** The router's failure dialog (not its progress dialog) shows. */
    private static boolean failed(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // A ProgressDialog shown while the router works is not a failure, and neither is the
        // dialog that was already latest before the launch.
        return latest != before && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
    }

    private String screen(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        // Strips everything up to the last dot, so ".ui.scene.SceneViewActivity" becomes
        // "SceneViewActivity"; an intent that resolves to no activity, such as the chooser, is
        // named by its action.
        return component != null ? component.getShortClassName().replaceAll(".*\\.", "") : intent.getAction();
    }

    /** The timeline from the launcher, and the screen its drawer item with that title starts. */
    private Intent fromDrawer(int title) throws Exception {
        Activity timeline = Start.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()), 1);
        ListView drawer = (ListView) timeline.findViewById(R.id.navdrawer);
        // Clicks every item whose text equals the title, then returns the intent the click
        // started; the assert fails if there was none.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (app.getString(title).equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        Intent next = shadowOf(timeline).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /**
     * Pairs a span with the whole text it sits in, so tests can compare the texts and then click
     * the spans.
     */
    private static final class ClickableSpanOf {
        final String text;
        final com.taldarex.seene.android.ui.util.SeeneLinkSpan span;

        ClickableSpanOf(String text, com.taldarex.seene.android.ui.util.SeeneLinkSpan span) {
            this.text = text;
            this.span = span;
        }
    }

    /** The hashtag links of the texts shown, in layout order. */
    private static void collectTags(View view, List<ClickableSpanOf> tags) {
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) view).getText();
            for (com.taldarex.seene.android.ui.util.SeeneLinkSpan span
                    : text.getSpans(0, text.length(), com.taldarex.seene.android.ui.util.SeeneLinkSpan.class)) {
                // Only spans that start at a '#' are kept, which drops mentions and other links in
                // the same text.
                if (text.charAt(text.getSpanStart(span)) == '#') {
                    tags.add(new ClickableSpanOf(text.toString(), span));
                }
            }
        }
        // Children are visited in index order, which gives the layout order the callers rely on.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTags(((ViewGroup) view).getChildAt(i), tags);
            }
        }
    }
}
