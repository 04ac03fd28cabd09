package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.scene.CreateSceneWithFilesTask;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.ui.WebActivity;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.SeeneLinkSpan;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.host.ndk.Devices;

import org.apache.commons.io.IOUtils;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import roboguice.RoboGuice;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.GridView;

import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Issue 8 from the app's start: the timeline, a scene in 3D, the scene menu and the details page.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneJobsTest {

    private static Application start() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        AppInjector.of(app);
        PreferenceUtils.markWalkthroughDone(app);
        return app;
    }

    private static Fragment primary(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.primary_container);
    }

    /** A finger drawn down the screen, as a pull to refresh. */
    private static void pullDown(View view) throws Exception {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 400; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, 400, 0));
        // The spinner's settling animation ends on a drawn frame, which Robolectric never draws.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(view)).onAnimationEnd(null);
    }

    @Test
    public void timelinePagesRefreshesAndSwitchesToTheGrid() throws Exception {
        Application app = start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        Activity activity = Start.open(launcher, 3);
        ScenesFeedVerticalPagedFragment pager = (ScenesFeedVerticalPagedFragment) primary(activity);
        int shown = pager.getViewPager().getAdapter().getCount();
        assertTrue(shown > 1);

        // bob shares more, 21 in all: a pull brings the first page of 20, its end the next page.
        final User bob = new UserService(SeeneClients.newInstance(app)).authUser("bob", ApiFill.PASSWORD);
        ApiClient client = SeeneClients.newInstance(app, () -> bob);
        SceneService sceneService = new SceneService(client);
        List<Scene> added = new ArrayList<>();
        try {
            for (int i = shown; i < 21; i++) {
                added.add(ApiFill.upload(sceneService, new SecurityService(client), "Extra " + i, Color.GRAY));
            }
            pullDown(activity.findViewById(R.id.swipe_refresh_layout));
            Start.settle(3);
            assertEquals(20, pager.getViewPager().getAdapter().getCount());
            pager.getViewPager().setCurrentItem(19, false);
            pager.onPageScrollStateChanged(0);
            Start.settle(3);
            assertEquals(21, pager.getViewPager().getAdapter().getCount());
        } finally {
            for (Scene scene : added) {
                sceneService.deleteScene(scene);
            }
        }

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_toggle_grid));
        Start.settle(2);
        GridView grid = ((ScenesFeedThumbGridFragment) primary(activity)).getGridView();
        assertEquals(21, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        Start.settle(2);
        pager = (ScenesFeedVerticalPagedFragment) primary(activity);
        assertEquals(3, pager.getViewPager().getCurrentItem());
    }

    /** Adds the account the way the app does after a log-in, and makes it the active one. */
    private static User logIn(Application app, String username) throws Exception {
        User user = new UserService(SeeneClients.newInstance(app)).authUser(username, ApiFill.PASSWORD);
        Bundle userData = new Bundle();
        userData.putString("email", user.getEmail());
        userData.putString("user_id", String.valueOf(user.getId()));
        AccountManager.get(app).addAccountExplicitly(new Account(username, "com.taldarex"), ApiFill.PASSWORD, userData);
        AccountUtils.setActiveAccount(app, username);
        return user;
    }

    private static void menu(Activity activity, int itemId) throws Exception {
        activity.findViewById(R.id.ib_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        Start.settle(2);
    }

    private static Scene byCaption(List<Scene> scenes, String caption) {
        for (Scene scene : scenes) {
            if (caption.equals(scene.getCaption())) {
                return scene;
            }
        }
        throw new AssertionError(caption);
    }

    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() throws Exception {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Start.settle(2);
    }

    @Test
    public void sceneLinkShowsTheModelFetchedAndCached() throws Exception {
        Application app = start();
        SceneService sceneService = new SceneService(SeeneClients.newInstance(app));
        Scene scene = sceneService.getUserScenes(new UserService(SeeneClients.newInstance(app)).getUser("bob").getId()).get(0);
        Activity launcher = Start.open(new Intent(Intent.ACTION_VIEW, Uri.parse("seene://scenes/" + scene.getId())), 2);
        Activity activity = Start.open(shadowOf(launcher).getNextStartedActivity(), 1);
        assertTrue(activity instanceof SceneViewActivity);
        Devices.attachSurfaces(activity.getWindow().getDecorView(), 320, 320);
        Start.settle(3);

        Fragment page = ((ScenesFeedVerticalPagedFragment) primary(activity)).getChildFragmentManager().getFragments().get(0);
        ModelViewFragment model = (ModelViewFragment) page.getChildFragmentManager().findFragmentByTag(ModelViewFragment.TAG);
        // Shown through the viewer, kept in memory by the asset store, the files in the disk cache.
        assertNotNull(model.getModelView().getShown());
        assertSame(model.getModelView().getShown(),
                RoboGuice.getInjector(app).getInstance(AssetStore.class).getOeModel(scene));
        assertTrue(new File(app.getCacheDir(), "http").list().length > 2);
        ((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();
    }

    @Test
    public void sceneMenuActions() throws Exception {
        Application app = start();
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        User alice = logIn(app, "alice");
        SceneService scenes = RoboGuice.getInjector(app).getInstance(SceneService.class);

        // Another's scene: like and unlike, report, share.
        Scene other = scenes.getUserScenes(new UserService(SeeneClients.newInstance(app)).getUser("bob").getId()).get(1);
        int likes = other.getLikesCount();
        Activity activity = Start.open(SceneViewActivity.createIntent(other), 3);
        menu(activity, R.id.menu_like);
        assertEquals(likes + 1, (int) scenes.getScene(other.getId()).getLikesCount());
        menu(activity, R.id.menu_like);
        assertEquals(likes, (int) scenes.getScene(other.getId()).getLikesCount());
        menu(activity, R.id.menu_report);
        confirm();
        assertEquals(app.getString(R.string.success_scene_report), ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri jpeg = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.taldarex.seene.android.files", jpeg.getAuthority());
        assertTrue(new String(IOUtils.toByteArray(app.getContentResolver().openInputStream(jpeg)), "ISO-8859-1").contains("GDepth"));
        assertEquals(SceneExportActivity.class.getName(), ((Intent) share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getComponent().getClassName());

        // One's own: cover, caption, privacy to private, delete.
        Scene own = byCaption(scenes.getUserScenes(alice.getId()), "Coffee with @bob #cafe");
        activity = Start.open(SceneViewActivity.createIntent(own), 3);
        menu(activity, R.id.menu_cover_update);
        assertEquals(app.getString(R.string.success_scene_cover_updated), ShadowToast.getTextOfLatestToast());
        menu(activity, R.id.menu_caption_edit);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("Caption edited");
        confirm();
        assertEquals("Caption edited", scenes.getScene(own.getId()).getCaption());
        assertTrue(Start.visibleTexts(activity).contains("Caption edited"));
        menu(activity, R.id.menu_privacy);
        dialog().getListView().performItemClick(null, 0, 0);
        Start.settle(3);
        assertFalse(scenes.getScene(own.getId()).isShared());
        menu(activity, R.id.menu_delete);
        confirm();
        try {
            scenes.getScene(own.getId());
            fail();
        } catch (RequestException expected) {
            assertEquals(404, expected.getStatus());
        }

        // An offline one, saved from a model: edit, then made public (uploaded, notified).
        OeModel model = RoboGuice.getInjector(app).getInstance(AssetStore.class).getOeModel(other);
        Scene offline = new CreateSceneWithFilesTask(activity, model).call();
        activity = Start.open(SceneViewActivity.createIntent(offline), 3);
        menu(activity, R.id.menu_edit);
        assertEquals(SceneEditActivity.createIntent(offline).getAction(), shadowOf(activity).getNextStartedActivity().getAction());
        menu(activity, R.id.menu_privacy);
        dialog().getListView().performItemClick(null, 2, 0);
        Start.settle(5);
        assertTrue(scenes.getScene(offline.getId()).isShared());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        scenes.deleteScene(offline);
    }

    @Test
    public void detailsShowCommentsPostDeleteReportAndOpenLinks() throws Exception {
        Application app = start();
        User alice = logIn(app, "alice");
        Scene scene = byCaption(RoboGuice.getInjector(app).getInstance(SceneService.class).getUserScenes(alice.getId()),
                "Morning light on the #harbour");
        Activity activity = Start.open(SceneMetadataActivity.createIntent(scene), 3);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        SceneLikesThumbListFragment likers = (SceneLikesThumbListFragment) ((SceneMetadataFragment) primary(activity))
                .getChildFragmentManager().findFragmentByTag("SceneLikesThumbListFragment");
        assertEquals(2, likers.getItems().size());

        // An empty comment can't be sent; a posted one comes first.
        View submit = activity.findViewById(R.id.ibt_submit_comment);
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_comment)).setText("See http://example.com/x with @bob #cafe");
        submit.performClick();
        Start.settle(3);
        TextView body = (TextView) list.getChildAt(1).findViewById(R.id.tv_comment_body);
        assertEquals("See http://example.com/x with @bob #cafe", body.getText().toString());
        List<String> opened = new ArrayList<>();
        Spanned text = (Spanned) body.getText();
        for (SeeneLinkSpan span : text.getSpans(0, text.length(), SeeneLinkSpan.class)) {
            span.onClick(body);
            Start.settle(1);
            opened.add(shadowOf(activity).getNextStartedActivity().getAction());
        }
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(WebActivity.createIntent("x").getAction(),
                UserViewActivity.createIntent(app, new UserService(SeeneClients.newInstance(app)).getUser("bob")).getAction(),
                HashtagScenesActivity.createIntent(new Hashtag().setName("cafe")).getAction())));

        // Delete one's own (three options), report another's (two).
        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Start.settle(3);
        assertEquals(app.getString(R.string.success_comment_delete), ShadowToast.getTextOfLatestToast());
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Start.settle(3);
        assertEquals(app.getString(R.string.success_comment_report), ShadowToast.getTextOfLatestToast());
    }
}
