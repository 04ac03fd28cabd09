package com.taldarex.seene.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.afollestad.materialdialogs.MaterialDialog;
import com.flurry.android.FlurryAgent;
import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.ui.scene.SceneEditActivity;
import com.taldarex.seene.android.util.FileUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.DepthMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * A JPEG shared to the app, or picked from the drawer's import, through PhotoImportActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoImportActivityTest {

    /**
     * Shares the JPEG to the app the way a gallery does, and returns the scene the editor was
     * opened with.
     */
    public static Scene share(Uri jpeg) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, jpeg);
        Activity activity = Start.open(send, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SceneEditActivity.class.getName(), next.getComponent() != null
                ? next.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        return (Scene) next.getSerializableExtra(Intents.EXTRA_SCENE);
    }

    @Test
    public void sharedJpegWithDepthBecomesAnOfflineSceneInTheEditor() throws Exception {
        AssetStore assetStore = AppInjector.of(RuntimeEnvironment.getApplication()).getInstance(AssetStore.class);
        int events = FlurryAgent.getLoggedEventCount();

        Scene scene = share(Uri.fromFile(new File(getClass().getResource("gdepth.jpg").toURI())));

        assertEquals("gdepth", scene.getImportSource());
        assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse("2015:03:07 14:22:05"), scene.getCapturedAt());
        assertEquals(240, DepthMap.from(FileUtils.readFile(assetStore.sceneDepthmapFile(scene))).getDepthmapWidth());
        // The import's start and stop events.
        assertEquals(events + 2, FlurryAgent.getLoggedEventCount());
    }

    @Test
    public void jpegWithoutDepthPickedFromTheDrawerShowsTheNoDepthMessage() throws Exception {
        // The device's document picker.
        ComponentName picker = new ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_OPEN_DOCUMENT, "image/*");
        filter.addCategory(Intent.CATEGORY_OPENABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);

        Activity activity = Start.open(PhotoImportActivity.createIntent(), 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(getClass().getResource("plain.jpg").toURI()))));
        Start.settle(2);

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No depth in this photo", dialog.getTitleView().getText().toString());
        assertTrue(dialog.isShowing());
    }
}
