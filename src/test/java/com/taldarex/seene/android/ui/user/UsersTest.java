/*
 * Exercises the user screens end to end under Robolectric with a paused looper. Before each test,
 * start() marks the walkthrough done and keeps a UserService that reads server state to confirm
 * what the UI saved. Tests open activities with Start.open, follow started intents with next, and
 * poll with Start.until. They cover a profile reached from a web link with its cover, counts and
 * linked lists; unfollowing and following again; editing and saving one's own profile; uploading a
 * picked avatar; and a refused website value.
 */
package com.taldarex.seene.android.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.scene.SceneMetadataActivity;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.scene.UserScenesActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Profiles, follows and the own profile's edit screen, from the app's start with the API stand-in.
 */
@RunWith(StandInTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsersTest {

    /**
     * Both fields are set again by start before each test.
     */
    private Application app;
    private UserService users;

    @Before
    public void start() throws Exception {
        StandInTestRunner.fill();
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.markWalkthroughDone(app);
        // users is built without a user provider and is used only to read and prepare server
        // state.
        users = new UserService(SeeneClients.newInstance(app));
    }

    /** The activity the given one started, opened as the system would. */
    private static Activity next(Activity from, int seconds) throws Exception {
        // Takes the intent off the shadow's queue, so each start is consumed once, then lets the
        // looper run for the given seconds so the new screen loads.
        Activity next = Start.open(shadowOf(from).getNextStartedActivity(), 0);
        Start.settle(seconds);
        return next;
    }

    @Test
    public void linkOpensProfileWithCoverCountsPanelsAndTheirScreens() throws Exception {
        // carol's cover, set as "set as profile cover" does
        final User carol = users.authUser("carol", ApiFill.PASSWORD);
        // A client that sends requests as carol, which is needed to change her cover.
        ApiClient asCarol = SeeneClients.newInstance(app, new UserProvider() {
            @Override
            public User getUser() {
                return carol;
            }
        });
        // Making her first scene the cover gives the profile a cover scene to lay out.
        new UserService(asCarol).updateCoverScene(new SceneService(asCarol).getUserScenes(carol.getId()).get(0).getId());

        // The https link opens the launcher for 2 seconds, and its started intent is the profile.
        final Activity profile = next(Start.open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://seene.co/u/carol")), 2), 3);

        assertTrue(profile instanceof UserViewActivity);
        // These are the name, the scenes heading, two counts and the followers label. The 3
        // matches the three items in the scenes list checked below.
        final List<String> shown = Arrays.asList("Carol", "Scenes by carol", "3", "2", "Followers");
        assertTrue(Start.visibleTexts(profile).toString(),
                Start.until(() -> Start.visibleTexts(profile).containsAll(shown), 20));
        View cover = profile.findViewById(R.id.container_scene);
        // The cover container is laid out square.
        assertEquals(cover.getWidth(), cover.getHeight());
        assertTrue(((ViewGroup) cover).getChildCount() > 0);
        assertNotNull(((ImageView) profile.findViewById(R.id.iv_avatar)).getDrawable());
        assertEquals(3, ((HListView) profile.findViewById(R.id.fl_scenes_user).findViewById(android.R.id.list)).getAdapter().getCount());

        // Each header or count opens its own screen. next consumes each started intent, so the
        // clicks are checked one at a time.
        profile.findViewById(R.id.container_scenes_head).performClick();
        assertTrue(next(profile, 2) instanceof UserScenesActivity);
        profile.findViewById(R.id.container_likes_head).performClick();
        assertTrue(Start.visibleTexts(next(profile, 2)).contains("Liked by carol"));
        profile.findViewById(R.id.rl_followers_count).performClick();
        assertTrue(Start.visibleTexts(next(profile, 2)).containsAll(Arrays.asList("alice", "bob")));
        profile.findViewById(R.id.rl_following_count).performClick();
        assertTrue(next(profile, 2) instanceof UserFollowingViewActivity);
        profile.findViewById(R.id.iv_avatar).performClick();
        Activity avatar = next(profile, 2);
        assertNotNull(((ImageView) avatar.findViewById(R.id.iv_avatar)).getDrawable());
    }

    @Test
    public void followButtonUnfollowsAndFollowsAgain() throws Exception {
        StandInTestRunner.logIn(app, users.authUser("alice", ApiFill.PASSWORD));
        // bob's profile from the owner of one of his scenes
        Scene scene = new SceneService(SeeneClients.newInstance(app)).getUserScenes(users.getUser("bob").getId()).get(0);
        // Tapping the username on the details screen opens bob's profile.
        Activity details = Start.open(SceneMetadataActivity.createIntent(scene), 2);
        details.findViewById(R.id.tv_username).performClick();
        Activity profile = next(details, 3);
        final View fab = profile.findViewById(R.id.fab_follow_user);
        // alice already follows bob, so the button starts out checked.
        assertTrue(((Checkable) fab).isChecked());

        fab.performClick();
        // The test waits for both the button and the server: unfollowing takes bob's followers
        // from 2 to 1.
        assertTrue(Start.until(() -> !((Checkable) fab).isChecked()
                && users.getUser("bob").getFollowersCount() == 1, 20));
        Start.settle(1);
        // With one follower left, the label reads in the singular.
        assertTrue(Start.visibleTexts(profile).contains("Follower"));

        fab.performClick();
        assertTrue(Start.until(() -> ((Checkable) fab).isChecked()
                && users.getUser("bob").getFollowersCount() == 2, 20));
    }

    @Test
    public void drawerOpensOwnProfileWhoseEditIsSaved() throws Exception {
        // A freshly created user, so the edit starts from no earlier values.
        StandInTestRunner.logIn(app, users.createUser("editor", "editor@example.com", ApiFill.PASSWORD));
        Activity timeline = Start.open(TimelineScenesActivity.createIntent(app), 2);
        ((ListView) timeline.findViewById(R.id.navdrawer)).performItemClick(null, 0, 0);
        // Drawer row 0 opens the own account view.
        Activity account = next(timeline, 2);
        assertTrue(account instanceof UserAccountViewActivity);

        account.findViewById(R.id.iv_avatar).performClick();
        Activity edit = next(account, 1);
        ((EditText) edit.findViewById(R.id.et_name)).setText("Ed Itor");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Friends with @alice #harbour");
        ((EditText) edit.findViewById(R.id.et_website)).setText("https://example.com/ed");
        ((CheckBox) edit.findViewById(R.id.cb_private_profile)).setChecked(true);
        // The wait needs both the edit screen finishing and the account view's bio showing the new
        // text.
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        final TextView bioView = (TextView) account.findViewById(R.id.tv_bio);
        assertTrue(Start.until(() -> edit.isFinishing()
                && bioView.getText().toString().equals("Friends with @alice #harbour"), 20));

        User saved = users.getUser("editor");
        assertEquals("Ed Itor", saved.getName());
        assertEquals("https://example.com/ed", saved.getWebsiteUrl());
        // isPrivateProfile returns a boxed Boolean, so it is compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, saved.isPrivateProfile());
        CharSequence bio = bioView.getText();
        // The bio's @alice and #harbour each become one clickable span.
        assertEquals(2, ((Spanned) bio).getSpans(0, bio.length(), ClickableSpan.class).length);
    }

    @Test
    public void pickedAvatarIsUploadedAndShown() throws Exception {
        User painter = users.createUser("painter", "painter@example.com", ApiFill.PASSWORD);
        StandInTestRunner.logIn(app, painter);
        final Activity edit = Start.open(UserEditActivity.createIntent(painter), 1);
        edit.findViewById(R.id.iv_avatar).performClick();
        // The avatar tap starts a chooser. The test never opens it and only answers it with a
        // result below.
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // A 64 by 64 magenta bitmap is compressed to JPEG at quality 90. The shadow resolver then
        // serves it under a media URI as the picked image.
        Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the picked URI as the chooser's result.
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        final UserStore store = AppInjector.of(app).getInstance(UserStore.class);
        // The wait needs both the local user store's avatar URL and the edit screen showing the
        // picture.
        assertTrue(Start.until(() -> store.get("painter").getAvatarUrl() != null && isMagenta(edit), 20));

        String avatarUrl = users.getUser("painter").getAvatarUrl();
        // The URL must sit under the configured API base's /files/avatars/ path, and the store
        // must hold the same URL as the server.
        assertTrue(avatarUrl, avatarUrl.startsWith(System.getProperty(SeeneClients.SETTING_API_URL) + "/files/avatars/"));
        assertEquals(avatarUrl, store.get("painter").getAvatarUrl());
    }

    /** Whether the edit screen's avatar shows the picked (magenta) picture. */
    private static boolean isMagenta(Activity edit) {
        Drawable drawable = ((ImageView) edit.findViewById(R.id.iv_avatar)).getDrawable();
        // Returns false until the avatar is a BitmapDrawable.
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        int centre = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Loose bounds on the centre pixel, red over 200 and green under 80, still accept magenta
        // after JPEG compression shifts its exact values.
        return Color.red(centre) > 200 && Color.green(centre) < 80;
    }

    @Test
    public void refusedWebsiteIsShownWithItsMessage() throws Exception {
        User carol = users.authUser("carol", ApiFill.PASSWORD);
        StandInTestRunner.logIn(app, carol);
        Activity edit = Start.open(UserEditActivity.createIntent(carol), 1);
        ((EditText) edit.findViewById(R.id.et_website)).setText("carol at home");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // The test waits for any toast, then checks the refusal below.
        assertTrue(Start.until(() -> ShadowToast.getTextOfLatestToast() != null, 20));

        // The edit screen stays open, the toast's text starts with "Website", and the server keeps
        // no website.
        assertFalse(edit.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Website"));
        assertEquals(null, users.getUser("carol").getWebsiteUrl());
    }
}
