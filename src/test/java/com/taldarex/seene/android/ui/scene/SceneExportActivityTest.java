/*
 * Checks saving a scene as a gallery image and reading it back. A JPEG fixture with depth is
 * shared into the app to get an editor intent. The editor's share chooser resolves through a
 * chooser activity registered on the package manager, and its first initial intent is opened as
 * the save entry. The test then waits for the ExportScene notification, follows its content
 * intent's stream URI to the gallery row and shares that row back in. depths reads each scene's
 * depth map file as little-endian floats so the two maps can be compared value by value.
 */
package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.StandInTestRunner;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.ui.PhotoImportActivityTest;
import com.taldarex.seene.android.util.FileUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.ndk.DepthMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The save entry of a scene's share chooser: the export job writes the scene's JPEG with its
 * depth into the gallery and notifies with a share of it, which imports back to the same depth.
 */
@RunWith(StandInTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SceneExportActivityTest {

    @Test
    public void exportedJpegIsInTheGalleryAndImportsBackToTheSameDepthMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Devices.addGallery();
        AssetStore assetStore = AppInjector.of(app).getInstance(AssetStore.class);
        // Imports the gdepth.jpg fixture, giving an editor intent whose scene has a depth map.
        Intent edit = PhotoImportActivityTest.share(PhotoImportActivityTest.fixture("gdepth.jpg"));
        Scene scene = (Scene) edit.getSerializableExtra(Intents.EXTRA_SCENE);

        // The device's share chooser.
        ComponentName chooserActivity = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        // With this filter registered, the package manager can resolve the ACTION_CHOOSER intent
        // that shareAsync starts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooserActivity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooserActivity, filter);
        Activity editor = Start.open(edit, 0);
        SceneSharer.shareAsync(editor, scene);
        // Only peeks, so the chooser intent is still there for the take below.
        assertTrue(Start.until(() -> shadowOf(editor).peekNextStartedActivity() != null, 10));
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // Initial intent 0 is opened as the save entry.
        Start.open((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0], 0);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String exported = app.getString(R.string.success_scene_export_image_title);
        assertTrue(Start.until(() -> {
            // The notification tagged ExportScene with id 0; its title must be the export success
            // title.
            Notification shown = shadowOf(notifications).getNotification("ExportScene", 0);
            return shown != null && exported.equals(shadowOf(shown).getContentTitle().toString());
        }, 20));

        File jpeg = assetStore.sceneGalleryImageFile(scene);
        // The image's grandparent is the public Pictures directory, so it sits in a folder one
        // level inside it.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                jpeg.getParentFile().getParentFile());
        // Unwraps the notification's pending intent to the intent it fires.
        Intent share = shadowOf(shadowOf(notifications).getNotification("ExportScene", 0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri row = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's DATA column must be the exported file's path.
        Cursor gallery = app.getContentResolver().query(row, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(gallery.moveToFirst());
        assertEquals(jpeg.getAbsolutePath(), gallery.getString(0));
        gallery.close();

        // The gallery's picture, shared back to the app.
        Scene imported = (Scene) PhotoImportActivityTest.share(row).getSerializableExtra(Intents.EXTRA_SCENE);
        ByteBuffer depths = depths(assetStore, scene);
        ByteBuffer back = depths(assetStore, imported);
        assertEquals(depths.capacity(), back.capacity());
        // Steps four bytes at a time, one float each, over the whole buffer.
        for (int i = 0; i < depths.capacity(); i += 4) {
            // Tolerance is 0.1% of the original: a depth of 2.0 allows 0.002, and a depth of 0
            // must come back exactly.
            assertEquals(depths.getFloat(i), back.getFloat(i), depths.getFloat(i) * 0.001f);
        }
    }

    private static ByteBuffer depths(AssetStore assetStore, Scene scene) throws Exception {
        DepthMap depthMap = DepthMap.from(FileUtils.readFile(assetStore.sceneDepthmapFile(scene)));
        // Little-endian, so getFloat at byte offsets 0, 4, 8 and on reads consecutive floats.
        return ByteBuffer.wrap(depthMap.getDepthmapData()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
