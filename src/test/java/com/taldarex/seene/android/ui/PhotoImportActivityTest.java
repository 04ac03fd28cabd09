/*
 * Exercises the photo import end to end under Robolectric, with a paused looper and native
 * graphics, for both ways a JPEG reaches the importer: as an ACTION_SEND share, or as the result
 * of an ACTION_OPEN_DOCUMENT pick started from the timeline drawer. fixture turns a test resource
 * into a file Uri, and share opens the importer with that Uri and hands back the editor intent the
 * import starts. The first test checks what the import stored for a JPEG with depth, then opens
 * the editor on it. The second registers a document picker with the shadow package manager so the
 * pick can resolve, answers it with a JPEG without depth, and waits for the no-depth dialog.
 */
package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.ui.scene.SceneEditActivity;
import com.taldarex.seene.android.util.FileUtils;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.ndk.DepthMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * A JPEG shared to the app, or picked from the drawer's import, through PhotoImportActivity.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoImportActivityTest {

    /**
     * Robolectric builds this application for each test; the injector, package manager and
     * preferences the tests touch all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Shares the JPEG to the app the way a gallery does, and returns the editor's intent the
     * import starts.
     */
    public static Intent share(Uri jpeg) throws Exception {
        // This is the shape of a gallery share: ACTION_SEND, the image/jpeg type, and the file Uri
        // in EXTRA_STREAM.
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpeg);
        Activity importer = Start.open(send, 0);
        // The import does not start the editor at once, so the helper waits through Start.until
        // for a started activity, with a bound of 20; the assertion fails the calling test
        // otherwise. peekNextStartedActivity leaves the intent queued, so getNextStartedActivity
        // below still returns it.
        assertTrue(Start.until(() -> shadowOf(importer).peekNextStartedActivity() != null, 20));
        return shadowOf(importer).getNextStartedActivity();
    }

    /**
     * Class.getResource with a relative name looks the file up in this class's package, so
     * gdepth.jpg and plain.jpg sit beside this class in the test resources; a missing one gives
     * null and fails here.
     */
    public static Uri fixture(String name) throws Exception {
        return Uri.fromFile(new File(PhotoImportActivityTest.class.getResource(name).toURI()));
    }

    @Test
    public void sharedJpegWithDepthBecomesAnOfflineSceneInTheEditor() throws Exception {
        // The count is taken before the share, so the check below counts only the import's own
        // events on top of whatever earlier work logged.
        int events = FlurryAgent.getLoggedEventCount();
        Intent edit = share(fixture("gdepth.jpg"));
        // The import's start and stop events reach the analytics provider.
        assertTrue(Start.until(() -> FlurryAgent.getLoggedEventCount() == events + 2, 5));

        // The scene the editor is handed, read before the store: Robolectric passes the extra by
        // reference, and the store refreshes its cached instance of the row, this same object.
        Scene scene = (Scene) edit.getSerializableExtra(Intents.EXTRA_SCENE);
        // The fixture carries depth, so the scene records gdepth as its import source and is kept
        // offline rather than published.
        assertEquals("gdepth", scene.getImportSource());
        assertFalse(ScenePrivacyMode.isOnline(scene));
        // The expected time is parsed with the same "yyyy:MM:dd HH:mm:ss" layout that image
        // metadata uses, in the default time zone on both sides.
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2015:03:07 14:22:05"), scene.getCapturedAt());
        // The import must also have saved a row in SceneStore under the scene's id, not only
        // handed the scene to the editor.
        assertNotNull(AppInjector.of(app).getInstance(SceneStore.class).get(scene.getId()));
        AssetStore assetStore = AppInjector.of(app).getInstance(AssetStore.class);
        // The depth map file the AssetStore names for the scene is read back and parsed, and its
        // width of 240 must come through the import unchanged.
        assertEquals(240, DepthMap.from(FileUtils.readFile(assetStore.sceneDepthmapFile(scene))).getDepthmapWidth());

        // The editor shows the imported model; detached, its view stops its GL thread.
        SceneEditActivity editor = (SceneEditActivity) Start.open(edit, 0);
        // The viewer is only checked once surfaces of 480 by 480 are attached under the editor's
        // decor view.
        Devices.attachSurfaces(editor.getWindow().getDecorView(), 480, 480);
        assertTrue(Start.until(() -> editor.getOeModelViewer().getShown() != null, 10));
        // Done last, so every check above runs while the viewer is still attached.
        editor.setContentView(new View(editor));
    }

    @Test
    public void jpegWithoutDepthPickedFromTheDrawersImportShowsTheNoDepthMessage() throws Exception {
        // The device's document picker.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        // CATEGORY_DEFAULT is needed as well as OPENABLE, because implicit activity resolution
        // only matches filters that declare the default category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "image/*");
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Both the activity and its filter are registered, so the importer's ACTION_OPEN_DOCUMENT
        // request resolves as it would on a device.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);

        // With the walkthrough marked done, the launcher starts no tutorial, so the timeline's
        // next started activity is the one the drawer click starts.
        PreferenceUtils.markWalkthroughDone(app);
        Activity timeline = Start.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName()), 0);
        ListView drawer = (ListView) timeline.findViewById(R.id.navdrawer);
        // Items are matched on the import label's text. If no item matches, nothing is started and
        // getNextStartedActivity below returns null.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (app.getString(R.string.navdrawer_item_import).equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The importer opened from the drawer asks for a document at once; its request is taken
        // from the for-result queue.
        Activity importer = Start.open(shadowOf(timeline).getNextStartedActivity(), 0);
        Intent pick = shadowOf(importer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picker's answer is fed back as RESULT_OK, with the depth-less fixture's Uri as the
        // data.
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(fixture("plain.jpg")));

        // Both the type of the latest dialog and its title text are checked, so only a showing
        // MaterialDialog titled with the no-depth message ends the wait.
        assertTrue(Start.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof MaterialDialog && dialog.isShowing() && app.getString(R.string.dialog_image_no_depth_title)
                    .equals(((MaterialDialog) dialog).getTitleView().getText().toString());
        }, 10));
    }
}
