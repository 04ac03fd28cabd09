/*
 * Runs scene capture and editing through the app's activities under Robolectric. It opens capture
 * from the navigation drawer, then feeds camera frames and gyroscope readings until the capture
 * screen starts the editor. From there the tests confirm the tutorial dialog, delete, filter, edit
 * depth, caption and upload. Capture progress is read from the screen's private captureSession,
 * and edit state from the editor's private fields, through ReflectionHelpers. captureScene,
 * clickDialog and touch idle the paused main looper so posted work runs before the next check, and
 * Start.until polls conditions that depend on background threads. Tests that need data or a
 * signed-in user call StandInTestRunner.fill or logIn first.
 */
package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.inject.Injector;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.sync.SeeneClients;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.SceneService;
import com.taldarex.seene.api.service.seene.UserService;
import com.taldarex.seene.api.standin.ApiFill;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.ndk.CaptureSession;
import com.taldarex.seene.ndk.filter.FilterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * Capturing a scene from the drawer and editing it, from the app's start, with the camera, sensor
 * and gallery stand-ins and the API stand-in.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneCaptureTest {

    /**
     * Initialised with each test instance, since JUnit builds a fresh instance for every test
     * method.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstCaptureShowsTheTutorialStoresTheSceneAndCancelDeletesIt() throws Exception {
        StandInTestRunner.fill();
        Activity capture = openCaptureFromDrawer();
        // The first activity capture starts is the tutorial, created here to check that its pager
        // has four pages.
        Activity tutorial = Start.open(shadowOf(capture).getNextStartedActivity(), 0);
        assertEquals(4, ((ViewPager) tutorial.findViewById(R.id.vp_tutorial)).getAdapter().getCount());
        // Accepting the capture screen's confirm dialog turns on saving original photos, checked
        // next.
        clickDialog(capture, DialogAction.POSITIVE);
        assertTrue(PreferenceUtils.shouldSaveOriginalPhotos(app));

        // Capture runs to completion; the intent the screen starts for the editor carries the
        // stored scene.
        Intent editIntent = captureScene(capture);
        Scene scene = (Scene) editIntent.getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        Injector injector = AppInjector.of(app);
        AssetStore assetStore = injector.getInstance(AssetStore.class);
        // A stored scene leaves three traces: its SceneStore row, its depth map file and its
        // texture file.
        assertNotNull(injector.getInstance(SceneStore.class).get(scene.getId()));
        assertTrue(assetStore.sceneDepthmapFile(scene).exists());
        assertTrue(assetStore.sceneTextureFile(scene).exists());
        String original = assetStore.sceneGalleryOriginalImageFile(scene).getAbsolutePath();
        // Queries the gallery by DATA path, so a count of exactly 1 means the original photo was
        // inserted once.
        Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DATA + " = ?", new String[] {original}, null);
        assertEquals(1, gallery.getCount());
        gallery.close();

        Activity edit = Start.open(editIntent, 0);
        ((AppCompatActivity) edit).getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_cancel).performClick();
        // Cancel only asks; the positive button confirms deletion, after which the editor
        // finishes.
        clickDialog(edit, DialogAction.POSITIVE);
        assertTrue(Start.until(edit::isFinishing, 20));
        // Deletion removes both the row and the depth map file.
        assertNull(injector.getInstance(SceneStore.class).get(scene.getId()));
        assertFalse(assetStore.sceneDepthmapFile(scene).exists());
        edit.setContentView(new View(edit));
    }

    @Test
    public void editSetsFilterDepthCaptionAndPrivacyThenSavesAndUploads() throws Exception {
        // logIn also fills the data, so this test does not call fill itself.
        User alice = logIn();
        SceneEditActivity edit = (SceneEditActivity) Start.open(captureScene(openCaptureFromDrawer()), 0);
        Devices.attachSurfaces(edit.getWindow().getDecorView(), 480, 480);
        // Waits until the model viewer has something shown on the 480 by 480 surfaces attached
        // above.
        assertTrue(Start.until(() -> edit.getOeModelViewer().getShown() != null, 30));
        // The editor's own Scene object, so later reads see the edits it makes.
        Scene scene = ReflectionHelpers.getField(edit, "scene");

        edit.findViewById(R.id.iv_mode_filter).performClick();
        assertTrue(Start.until(() -> edit.findViewById(R.id.gridview) != null
                && ((GridView) edit.findViewById(R.id.gridview)).getChildCount() > 2, 20));
        GridView filters = (GridView) edit.findViewById(R.id.gridview);
        // Waits for the third thumbnail's drawable so the click lands on a loaded cell.
        assertTrue(Start.until(() -> ((ImageView) filters.getChildAt(2).findViewById(R.id.iv_thumb))
                .getDrawable() != null, 20));
        // Position 2 selects the filter whose code is mono; the viewer then turns filters on
        // asynchronously.
        filters.performItemClick(filters.getChildAt(2), 2, 2);
        assertEquals("mono", scene.getFilterCode());
        assertTrue(Start.until(() -> edit.getOeModelViewer().areFiltersActive(), 20));

        edit.findViewById(R.id.iv_mode_dof).performClick();
        assertTrue(Start.until(() -> edit.findViewById(R.id.sb_depth_intensity) != null, 20));
        View model = edit.findViewById(R.id.fr_oemodel).findViewById(R.id.oemv_scene);
        // A tap at 30% of the model view's width and height turns depth on.
        touch(model, MotionEvent.ACTION_DOWN, 0.3f);
        touch(model, MotionEvent.ACTION_UP, 0.3f);
        assertTrue((Boolean) ReflectionHelpers.getField(edit, "depthEnabled"));
        View intensity = edit.findViewById(R.id.sb_depth_intensity);
        // Drags the intensity bar from half to 80% of its width; the first depth filter spec's
        // intensity must end above 0.6.
        touch(intensity, MotionEvent.ACTION_DOWN, 0.5f);
        touch(intensity, MotionEvent.ACTION_MOVE, 0.8f);
        touch(intensity, MotionEvent.ACTION_UP, 0.8f);
        List<FilterSpec> depth = ReflectionHelpers.getField(edit, "depthFilterSpecs");
        assertTrue(depth.get(0).getIntensity() > 0.6f);

        edit.findViewById(R.id.iv_mode_share).performClick();
        assertTrue(Start.until(() -> edit.findViewById(R.id.et_caption) != null, 20));
        ((EditText) edit.findViewById(R.id.et_caption)).setText("Harbour at dusk");
        edit.findViewById(R.id.iv_mode_privacy).performClick();
        // The popup's listener is called directly with the public item, as a tap on it would.
        PopupMenu privacy = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(privacy).getOnMenuItemClickListener()
                .onMenuItemClick(privacy.getMenu().findItem(R.id.menu_privacy_public));

        // The started activity is only peeked in the wait, so ownScenes can still take it below.
        edit.getSupportActionBar().getCustomView()
                .findViewById(R.id.actionbar_done).performClick();
        // Until the save task has ended (it clears its field last): its toasts have been shown.
        assertTrue(Start.until(() -> shadowOf(edit).peekNextStartedActivity() != null
                && ReflectionHelpers.<Object>getField(edit, "saveSceneWithFilesTask") == null, 30));
        // The latest toast must be the background upload message.
        assertEquals(app.getString(R.string.message_scene_upload_background), ShadowToast.getTextOfLatestToast());
        Intent ownScenes = shadowOf(edit).getNextStartedActivity();
        edit.setContentView(new View(edit));

        // The upload job shares the scene on the web API.
        SceneService scenes = new SceneService(SeeneClients.newInstance(app));
        // Polls the web API with a fresh client until the user's scenes include the caption, since
        // the upload finishes apart from the editor.
        assertTrue(Start.until(() -> {
            for (Scene candidate : scenes.getUserScenes(alice.getId())) {
                if ("Harbour at dusk".equals(candidate.getCaption())) {
                    return true;
                }
            }
            return false;
        }, 30));
        // The own scenes (opened once the upload is done: they load from the web API) show the new
        // scene first: its caption comes before any other.
        Activity home = Start.open(ownScenes, 0);
        assertTrue(home instanceof HomeScenesActivity);
        boolean first = Start.until(() -> {
            List<String> texts = Start.visibleTexts(home);
            // Drops the screen title and the username so the first remaining text is a scene
            // caption.
            texts.removeAll(Arrays.asList(String.valueOf(home.getTitle()), alice.getUsername()));
            return !texts.isEmpty() && "Harbour at dusk".equals(texts.get(0));
        }, 20);
        // The visible texts form the failure message, showing what came first instead.
        assertTrue(Start.visibleTexts(home).toString(), first);
    }

    @Test
    public void tappingTheShutterWhileCapturingStopsTheCaptureWithoutAScene() throws Exception {
        // No fill here; the capture needs only the device setup done in openCaptureFromDrawer.
        Activity capture = openCaptureFromDrawer();
        Devices.attachSurfaces(capture.getWindow().getDecorView(), 480, 480);
        // Frames until the capture can start; none after, so the capture cannot complete.
        assertTrue(Start.until(() -> Devices.feedCameraFrame(capture)
                && state(capture) == CaptureSession.PENDING_CAPTURE, 20));
        // feedCameraFrame runs first in each poll, so frames stop once the state reaches
        // PENDING_CAPTURE.
        View shutter = capture.findViewById(R.id.container_capture_controls);
        shutter.performClick();
        // The first tap starts capturing and the second stops it, returning the state to
        // PENDING_CAPTURE.
        assertTrue(Start.until(() -> state(capture) == CaptureSession.CAPTURING, 20));
        shutter.performClick();
        assertTrue(Start.until(() -> state(capture) == CaptureSession.PENDING_CAPTURE, 20));
        Intent next;
        // Drains every intent the screen started, including earlier ones, and fails if any carries
        // the editor's action.
        while ((next = shadowOf(capture).getNextStartedActivity()) != null) {
            assertFalse(next.toString(), "scene.edit.VIEW".equals(next.getAction()));
        }
        capture.setContentView(new View(capture));
    }

    @Test
    public void captureOnADeviceWithoutCameraEndsWithItsMessage() throws Exception {
        // Opened directly, without addBackCamera, so the device has no camera.
        Activity capture = Start.open(SceneCaptureActivity.createIntent(), 0);
        Devices.attachSurfaces(capture.getWindow().getDecorView(), 480, 480);
        // The screen finishes itself, and its last toast is the unsupported-hardware message.
        assertTrue(Start.until(capture::isFinishing, 20));
        assertEquals(app.getString(R.string.error_capture_hardware_unsupported), ShadowToast.getTextOfLatestToast());
        capture.setContentView(new View(capture));
    }

    private User logIn() throws Exception {
        StandInTestRunner.fill();
        // Authenticates the first named user through a plain client, then logs that user in on the
        // app.
        User alice = StandInTestRunner.logIn(app, new UserService(SeeneClients.newInstance(app))
                .authUser(ApiFill.USERNAMES[0], ApiFill.PASSWORD));
        // Stores the user's API token for the active account under the com.taldarex token type.
        AccountManager.get(app).setAuthToken(AccountUtils.getActiveAccount(app), "com.taldarex",
                alice.getApiToken());
        return alice;
    }

    /**
     * From the launcher's timeline, the drawer's capture entry, on a device with a camera, sensors
     * and a gallery.
     */
    private Activity openCaptureFromDrawer() throws Exception {
        // Camera, rotation sensors and gallery are added before the timeline opens.
        Devices.addBackCamera();
        Devices.addRotationSensors(app);
        Devices.addGallery();
        PreferenceUtils.markWalkthroughDone(app);
        Activity timeline = Start.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()), 0);
        ListView drawer = (ListView) timeline.findViewById(R.id.navdrawer);
        // Scans every drawer item for the capture entry's text and clicks it at its position;
        // there is no break, so each match is clicked.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (app.getString(R.string.navdrawer_item_capture).equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The drawer click makes the timeline start capture, and that intent is opened here.
        return Start.open(shadowOf(timeline).getNextStartedActivity(), 0);
    }

    private static int state(Activity capture) {
        // The screen's private session must exist by then, or getState is called on null.
        CaptureSession session = ReflectionHelpers.getField(capture, "captureSession");
        return session.getState();
    }

    /**
     * Feeds camera frames and gyro events, taps the shutter once the capture can start, and returns
     * the editor's intent the screen starts once the scene is stored.
     */
    private static Intent captureScene(Activity capture) throws Exception {
        Devices.attachSurfaces(capture.getWindow().getDecorView(), 480, 480);
        // A 20-second wall-clock limit on the loop.
        long end = System.currentTimeMillis() + 20000;
        boolean tapped = false;
        // The editor's action comes from its own createIntent, so matching does not depend on a
        // literal.
        String edit = SceneEditActivity.createIntent(new Scene()).getAction();
        Intent next = null;
        // Ends at the first started intent with the editor's action; any other intent taken on the
        // way is dropped.
        while ((next == null || !edit.equals(next.getAction())) && System.currentTimeMillis() < end) {
            Devices.feedCameraFrame(capture);
            // Each pass feeds gyroscope rates of 0.01 and 0.02 rad/s around x and y and 0 around
            // z.
            Devices.feedSensor(capture, Sensor.TYPE_GYROSCOPE, 0.01f, 0.02f, 0f);
            // Idles the paused looper so frame and sensor work posted to it runs before the state
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The shutter is tapped only once, on the first pass that finds the session
            // PENDING_CAPTURE.
            if (!tapped && state(capture) == CaptureSession.PENDING_CAPTURE) {
                capture.findViewById(R.id.container_capture_controls).performClick();
                tapped = true;
            }
            next = shadowOf(capture).getNextStartedActivity();
            // Gives background threads 20 ms between passes.
            Thread.sleep(20);
        }
        assertEquals(edit, next.getAction());
        // Detached, the capture view stops its GL thread.
        capture.setContentView(new View(capture));
        return next;
    }

    private static void clickDialog(Activity activity, DialogAction action) {
        // Idles first so the dialog fragment has been added before its lookup by the
        // confirm_dialog tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("confirm_dialog");
        ((MaterialDialog) dialog.getDialog()).getActionButton(action).performClick();
        // Idles again so work the click posted runs before the caller checks its results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float at) {
        long now = SystemClock.uptimeMillis();
        // Both coordinates use the same fraction: at 0.3 on a 480 by 480 view, the event lands at
        // (144, 144).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * at,
                view.getHeight() * at, 0));
        // Idles so the view's handling of the event has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
