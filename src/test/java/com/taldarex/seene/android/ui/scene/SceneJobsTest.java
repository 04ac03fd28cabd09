/*
 * Drives the app end to end under Robolectric with a paused main looper. Each test first calls
 * start(), then opens activities through Start.open and polls with Start.until until the expected
 * state appears. The tests cover four areas: timeline paging, pull to refresh and the grid toggle;
 * a scene link reaching the 3D viewer with its model cached and gyroscope and touch input
 * forwarded; the scene menu's like, report, share, cover, caption, privacy, delete and offline
 * publish; and comments on the details page. Shared helpers find the primary fragment, count pager
 * pages, pull to refresh, pick popup menu items and confirm dialogs.
 */
package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.CreateSceneWithFilesTask;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.ui.WebActivity;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.SeeneLinkSpan;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.SecurityService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.host.ndk.ShadowNativeViewer;
import com.taldarex.seene.ndk.ModelView;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.sensor.RotationServices;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.RoboGuice;

/**
 * From the app's start: the timeline, a scene in 3D, the scene menu and the details page.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneJobsTest {

    /**
     * Every test calls this before opening any activity, so the injector is bound to the
     * application and the walkthrough is marked done first.
     */
    private static Application start() throws Exception {
        StandInTestRunner.fill();
        Application app = RuntimeEnvironment.getApplication();
        AppInjector.of(app);
        PreferenceUtils.markWalkthroughDone(app);
        return app;
    }

    /**
     * Callers look the fragment up again each time instead of keeping it, because the feed swaps
     * the fragment in this container between the pager and the grid.
     */
    private static Fragment primary(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.primary_container);
    }

    /**
     * Returns 0 while the primary fragment is anything but the vertical pager, such as the grid or
     * nothing yet attached. This lets a poll start before the feed exists.
     */
    private static int pages(Activity activity) {
        Fragment primary = primary(activity);
        return primary instanceof ScenesFeedVerticalPagedFragment
                ? ((ScenesFeedVerticalPagedFragment) primary).getViewPager().getAdapter().getCount() : 0;
    }

    /** A finger drawn down the screen, as a pull to refresh. */
    private static void pullDown(View view) throws Exception {
        // Every event shares one down time. Each later event is timed that many milliseconds after
        // the down, so the drag reads as one steady gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Thirteen moves at y 30, 60, ... 390; the next step, 420, passes 400 and ends the loop.
        // The up event then lands at 400.
        for (int y = 30; y <= 400; y += 30) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 420, MotionEvent.ACTION_UP, x, 400, 0));
        // The spinner's settling animation ends on a drawn frame, which Robolectric never draws.
        Field settled = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        // Calling the private listener by hand ends the animation as a drawn frame would, letting
        // the layout go on to its refresh. The field name must match the support library in use.
        settled.setAccessible(true);
        ((Animation.AnimationListener) settled.get(view)).onAnimationEnd(null);
    }

    @Test
    public void timelinePagesRefreshesAndSwitchesToTheGrid() throws Exception {
        // start() runs first, so the launcher lands on the feed rather than the walkthrough.
        Application app = start();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        final Activity activity = Start.open(launcher, 0);
        // More than one page means the launcher has routed to the vertical pager and the first
        // feed load has arrived.
        assertTrue(Start.until(() -> pages(activity) > 1, 30));
        ScenesFeedVerticalPagedFragment pager = (ScenesFeedVerticalPagedFragment) primary(activity);
        // shown is the count before any uploads. The loop adds 21 minus shown scenes, so with 5
        // shown it uploads 16 and the feed totals 21.
        int shown = pages(activity);

        // bob shares more, 21 in all: a pull brings the first page of 20, its end the next page.
        final User bob = new UserService(SeeneClients.newInstance(app)).authUser("bob", ApiFill.PASSWORD);
        // This client gets bob from the provider lambda on each request, so the uploads are his.
        ApiClient client = SeeneClients.newInstance(app, () -> bob);
        SceneService sceneService = new SceneService(client);
        List<Scene> added = new ArrayList<>();
        try {
            for (int i = shown; i < 21; i++) {
                added.add(ApiFill.upload(sceneService, new SecurityService(client), "Extra " + i, Color.GRAY));
            }
            pullDown(activity.findViewById(R.id.swipe_refresh_layout));
            // The refresh reloads from the top and brings the first page of 20 of the 21 scenes.
            assertTrue(Start.until(() -> pages(activity) == 20, 30));
            // Jumping to the last loaded item without animation, then reporting the idle scroll
            // state (0), is what makes the pager fetch the next page and reach 21.
            pager.getViewPager().setCurrentItem(19, false);
            pager.onPageScrollStateChanged(0);
            assertTrue(Start.until(() -> pages(activity) == 21, 30));
        } finally {
            // Runs even when a wait fails, and removes only the scenes this test uploaded.
            for (Scene scene : added) {
                sceneService.deleteScene(scene);
            }
        }

        // Toggling replaces the primary fragment. The wait needs more than three laid-out children
        // so that child 3 exists to click.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_toggle_grid));
        assertTrue(Start.until(() -> primary(activity) instanceof ScenesFeedThumbGridFragment
                && ((ScenesFeedThumbGridFragment) primary(activity)).getGridView().getChildCount() > 3, 30));
        GridView grid = ((ScenesFeedThumbGridFragment) primary(activity)).getGridView();
        // The grid holds all 21 scenes paged in above.
        assertEquals(21, grid.getAdapter().getCount());
        // Clicking grid position 3 must switch back to the pager, opened at that same index.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        assertTrue(Start.until(() -> pages(activity) > 0, 30));
        assertEquals(3, ((ScenesFeedVerticalPagedFragment) primary(activity)).getViewPager().getCurrentItem());
    }

    /** The activity the given one starts next, once it has started one. */
    private static Intent next(Activity activity) throws Exception {
        // Waits until the shadow records a started activity, then removes it from the queue. Each
        // call therefore returns one intent, and a second call waits for the next start.
        assertTrue(Start.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 30));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitForToast(Application app, int message) throws Exception {
        // Only the latest toast is read, so the wait ends as soon as the most recent toast carries
        // this message.
        assertTrue(Start.until(() -> app.getString(message).equals(ShadowToast.getTextOfLatestToast()), 30));
    }

    @Test
    public void sceneLinkShowsTheModelFetchedAndCachedAndGyroAndTouchReachTheViewer() throws Exception {
        Application app = start();
        // The rotation service is kept for the process: one on this app's gyroscope.
        Devices.addRotationSensors(app);
        // Clearing the cached instance makes the next lookup build a service on the sensors just
        // added. Otherwise an instance made earlier in the process would be reused.
        ReflectionHelpers.setStaticField(RotationServices.class, "relativeServiceInstance", null);
        SceneService sceneService = new SceneService(SeeneClients.newInstance(app));
        Scene scene = sceneService.getUserScenes(new UserService(SeeneClients.newInstance(app)).getUser("bob").getId()).get(0);
        Activity launcher = Start.open(new Intent(Intent.ACTION_VIEW, Uri.parse("seene://scenes/" + scene.getId())), 0);
        Activity activity = Start.open(next(launcher), 0);
        assertTrue(activity instanceof SceneViewActivity);
        // Surfaces of 320 by 320 are attached to the window so the viewer has something to draw
        // on. The touch at 40, 60 below falls inside them.
        Devices.attachSurfaces(activity.getWindow().getDecorView(), 320, 320);
        // The scene's page is added once the feed has loaded it.
        assertTrue(Start.until(() -> !((ScenesFeedVerticalPagedFragment) primary(activity)).getChildFragmentManager()
                .getFragments().isEmpty(), 30));
        Fragment page = ((ScenesFeedVerticalPagedFragment) primary(activity)).getChildFragmentManager().getFragments().get(0);
        // The model view sits in a ModelViewFragment nested in the first pager page and is found
        // by its tag.
        ModelView view = ((ModelViewFragment) page.getChildFragmentManager().findFragmentByTag(ModelViewFragment.TAG)).getModelView();
        // getShown stays null until the model has been fetched and handed to the view.
        assertTrue(Start.until(() -> view.getShown() != null, 30));

        // Shown through the viewer, kept in memory by the asset store, the files in the disk cache.
        ShadowNativeViewer viewer = ShadowNativeViewer.of(view);
        assertSame(view.getShown(), viewer.getModel());
        assertSame(view.getShown(), RoboGuice.getInjector(app).getInstance(AssetStore.class).getOeModel(scene));
        // More than two entries in the http cache directory show the model's files were written to
        // disk, not only kept in memory.
        assertTrue(new File(app.getCacheDir(), "http").list().length > 2);

        // Two gyroscope samples make one turn; a finger on the model, a touch.
        Devices.feedSensor(activity, Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
        Devices.feedSensor(activity, Sensor.TYPE_GYROSCOPE, 0.5f, 0f, 0f);
        // The viewer records the last rotation it received, which turns non-null once the two
        // samples have been fed.
        assertTrue(Start.until(() -> viewer.getRotation() != null, 30));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 60, 0));
        assertTrue(Start.until(() -> viewer.getTouch() != null, 30));
        // The recorded touch holds x, y and the action, hence the expected array.
        assertArrayEquals(new float[] {40, 60, MotionEvent.ACTION_DOWN}, viewer.getTouch(), 0f);
        ((ViewGroup) activity.getWindow().getDecorView()).removeAllViews();
    }

    /** Picks an item of the scene's menu. */
    private static void menu(Activity activity, int itemId) throws Exception {
        // After the popup's listener is called directly with the chosen item, the paused main
        // looper is drained so work that the item posts actually runs.
        activity.findViewById(R.id.ib_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first scene whose caption matches exactly. If none matches, it fails with the
     * caption as the message.
     */
    private static Scene byCaption(List<Scene> scenes, String caption) {
        for (Scene scene : scenes) {
            if (caption.equals(scene.getCaption())) {
                return scene;
            }
        }
        throw new AssertionError(caption);
    }

    /** The stand-in's scene, or null once it has none. */
    private static Scene remote(SceneService scenes, Scene scene) throws Exception {
        // A 404 maps to null so a wait can detect deletion. Any other status is rethrown so real
        // failures still fail the test.
        try {
            return scenes.getScene(scene.getId());
        } catch (RequestException e) {
            if (e.getStatus() != 404) {
                throw e;
            }
            return null;
        }
    }

    private static MaterialDialog dialog() {
        // Casts the latest dialog to MaterialDialog, so a plain dialog shown last would throw
        // here.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void confirm() throws Exception {
        // Idling after the click lets the confirmed action start on the paused looper.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean heart(Activity activity, int description) {
        // The like button's content description shows the state: action_like while unliked,
        // action_unlike once liked.
        return activity.getString(description).equals(activity.findViewById(R.id.fab_like).getContentDescription());
    }

    @Test
    public void sceneMenuActions() throws Exception {
        Application app = start();
        // Registering a resolver for ACTION_CHOOSER lets the share item start a chooser that
        // resolves to an activity.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        // Logging alice in makes her the app's user, so her own scenes later show the owner's menu
        // items.
        User alice = StandInTestRunner.logIn(app,
                new UserService(SeeneClients.newInstance(app)).authUser("alice", ApiFill.PASSWORD));
        SceneService scenes = RoboGuice.getInjector(app).getInstance(SceneService.class);

        // Another's scene: like and unlike, report, share.
        Scene other = scenes.getUserScenes(new UserService(SeeneClients.newInstance(app)).getUser("bob").getId()).get(1);
        int likes = other.getLikesCount();
        Activity activity = Start.open(SceneViewActivity.createIntent(other), 0);
        assertTrue(Start.until(() -> heart(activity, R.string.action_like), 30));
        menu(activity, R.id.menu_like);
        // Until the like task has ended: a tap while it runs is ignored.
        SceneActions actions = RoboGuice.getInjector(app).getInstance(SceneActions.class);
        // The test waits for both the unliked description and a null likeSceneTask before reading
        // counts or tapping again.
        assertTrue(Start.until(() -> heart(activity, R.string.action_unlike)
                && ReflectionHelpers.getField(actions, "likeSceneTask") == null, 30));
        // The server count rises by exactly one, for example 4 to 5, and the unlike below brings
        // it back to 4.
        assertEquals(likes + 1, (int) scenes.getScene(other.getId()).getLikesCount());
        menu(activity, R.id.menu_like);
        assertTrue(Start.until(() -> heart(activity, R.string.action_like), 30));
        assertEquals(likes, (int) scenes.getScene(other.getId()).getLikesCount());
        menu(activity, R.id.menu_report);
        // Reporting asks for confirmation first, and the toast only follows the positive button.
        confirm();
        waitForToast(app, R.string.success_scene_report);
        menu(activity, R.id.menu_share);
        Intent share = next(activity);
        // The chooser wraps the ACTION_SEND intent, whose stream is a content URI from the app's
        // file provider.
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri jpeg = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.taldarex.seene.android.files", jpeg.getAuthority());
        // The bytes are read as ISO-8859-1 so that each byte becomes one char, which lets the
        // ASCII text GDepth be found inside the JPEG.
        assertTrue(new String(IOUtils.toByteArray(app.getContentResolver().openInputStream(jpeg)), "ISO-8859-1").contains("GDepth"));
        // The export activity is offered as the first extra target beside the system share
        // targets.
        assertEquals(SceneExportActivity.class.getName(), ((Intent) share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getComponent().getClassName());

        // One's own: cover, caption, privacy to private, delete.
        Scene own = byCaption(scenes.getUserScenes(alice.getId()), "Coffee with @bob #cafe");
        Activity ownActivity = Start.open(SceneViewActivity.createIntent(own), 0);
        assertTrue(Start.until(() -> ownActivity.findViewById(R.id.ib_menu) != null, 30));
        menu(ownActivity, R.id.menu_cover_update);
        waitForToast(app, R.string.success_scene_cover_updated);
        menu(ownActivity, R.id.menu_caption_edit);
        ((EditText) dialog().findViewById(android.R.id.edit)).setText("Caption edited");
        confirm();
        // The test waits for the new caption on screen before reading the server, so the save has
        // finished.
        assertTrue(Start.until(() -> Start.visibleTexts(ownActivity).contains("Caption edited"), 30));
        assertEquals("Caption edited", scenes.getScene(own.getId()).getCaption());
        menu(ownActivity, R.id.menu_privacy);
        // Row 0 is expected to make the scene private, which the wait checks as isShared turning
        // false on the server.
        dialog().getListView().performItemClick(null, 0, 0);
        assertTrue(Start.until(() -> !remote(scenes, own).isShared(), 30));
        menu(ownActivity, R.id.menu_delete);
        confirm();
        // remote returns null once the server answers 404 for the deleted scene.
        assertTrue(Start.until(() -> remote(scenes, own) == null, 30));

        // An offline one, saved from a model: edit, then made public (uploaded, notified).
        OeModel model = RoboGuice.getInjector(app).getInstance(AssetStore.class).getOeModel(other);
        // call() runs the task on the test thread and returns the new local scene built from bob's
        // model.
        Scene offline = new CreateSceneWithFilesTask(ownActivity, model).call();
        Activity offlineActivity = Start.open(SceneViewActivity.createIntent(offline), 0);
        assertTrue(Start.until(() -> offlineActivity.findViewById(R.id.ib_menu) != null, 30));
        menu(offlineActivity, R.id.menu_edit);
        // Only the actions are compared, so differing extras don't matter.
        assertEquals(SceneEditActivity.createIntent(offline).getAction(), next(offlineActivity).getAction());
        menu(offlineActivity, R.id.menu_privacy);
        // Row 2 is expected to make the offline scene public by uploading it. The wait allows 60
        // here, twice the others, until the server has it as shared.
        dialog().getListView().performItemClick(null, 2, 0);
        assertTrue(Start.until(() -> remote(scenes, offline) != null && remote(scenes, offline).isShared(), 60));
        // Exactly one notification is expected once the upload completes.
        assertTrue(Start.until(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1, 30));
    }

    private static String firstComment(ListView list) {
        // Row 1 is read as the first comment, so row 0 is not taken as a comment. Returns null
        // while fewer than two rows exist.
        return list.getChildCount() > 1
                ? ((TextView) list.getChildAt(1).findViewById(R.id.tv_comment_body)).getText().toString() : null;
    }

    @Test
    public void detailsShowCommentsPostDeleteReportAndOpenLinks() throws Exception {
        Application app = start();
        User alice = StandInTestRunner.logIn(app,
                new UserService(SeeneClients.newInstance(app)).authUser("alice", ApiFill.PASSWORD));
        Scene scene = byCaption(RoboGuice.getInjector(app).getInstance(SceneService.class).getUserScenes(alice.getId()),
                "Morning light on the #harbour");
        Activity activity = Start.open(SceneMetadataActivity.createIntent(scene), 0);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Posting waits until the nested likes fragment shows two likers and a first comment
        // exists, so both loads have finished.
        assertTrue(Start.until(() -> ((SceneLikesThumbListFragment) ((SceneMetadataFragment) primary(activity))
                .getChildFragmentManager().findFragmentByTag("SceneLikesThumbListFragment")).getItems().size() == 2
                && firstComment(list) != null, 30));

        // An empty comment can't be sent; a posted one comes first.
        View submit = activity.findViewById(R.id.ibt_submit_comment);
        // Submit stays disabled while the comment field is empty.
        assertFalse(submit.isEnabled());
        String posted = "See http://example.com/x with @bob #cafe";
        ((EditText) activity.findViewById(R.id.et_comment)).setText(posted);
        submit.performClick();
        // The newest comment comes first, so the posted text must reach row 1.
        assertTrue(Start.until(() -> posted.equals(firstComment(list)), 30));
        TextView body = (TextView) list.getChildAt(1).findViewById(R.id.tv_comment_body);
        List<String> opened = new ArrayList<>();
        Spanned text = (Spanned) body.getText();
        // Each link span is clicked and the next started action is recorded. The list must include
        // the web, user and hashtag actions for the URL, @bob and #cafe.
        for (SeeneLinkSpan span : text.getSpans(0, text.length(), SeeneLinkSpan.class)) {
            span.onClick(body);
            opened.add(next(activity).getAction());
        }
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList(WebActivity.createIntent("x").getAction(),
                UserViewActivity.createIntent(app, new UserService(SeeneClients.newInstance(app)).getUser("bob")).getAction(),
                HashtagScenesActivity.createIntent(new Hashtag().setName("cafe")).getAction())));

        // Delete one's own (three options), report another's (two).
        list.performItemClick(list.getChildAt(1), 1, 0);
        // Item 2 of the own comment's dialog deletes it. Once it is gone, row 1 holds another
        // user's comment, whose dialog item 1 reports it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        waitForToast(app, R.string.success_comment_delete);
        assertTrue(Start.until(() -> !posted.equals(firstComment(list)), 30));
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitForToast(app, R.string.success_comment_report);
    }
}
