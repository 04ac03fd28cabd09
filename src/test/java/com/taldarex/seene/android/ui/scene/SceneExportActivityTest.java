package com.taldarex.seene.android.ui.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.taldarex.seene.android.AppInjector;
import com.taldarex.seene.android.Start;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.ui.PhotoImportActivityTest;
import com.taldarex.seene.android.util.FileUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.host.ndk.Devices;
import com.taldarex.seene.ndk.DepthMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The save entry of a scene's share chooser: the export job writes the scene's JPEG with its
 * depth into the gallery and notifies with a share of it, which imports back to the same depth.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneExportActivityTest {

    @Test
    public void exportedJpegIsInTheGalleryAndImportsBackToTheSameDepthMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Devices.addGallery();
        AssetStore assetStore = AppInjector.of(app).getInstance(AssetStore.class);
        Scene scene = PhotoImportActivityTest.share(Uri.fromFile(
                new File(PhotoImportActivityTest.class.getResource("gdepth.jpg").toURI())));

        Intent chooser = SceneSharer.createChooser(app, scene, new Intent(Intent.ACTION_SEND));
        Start.open((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0], 5);

        File jpeg = assetStore.sceneGalleryImageFile(scene);
        assertTrue(jpeg.exists());
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                jpeg.getParentFile().getParentFile());
        Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("ExportScene", 0);
        assertEquals(app.getString(R.string.success_scene_export_image_title),
                shadowOf(done).getContentTitle().toString());
        Intent share = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals("image/jpeg", share.getType());

        // The gallery's file, shared back to the app.
        Scene imported = PhotoImportActivityTest.share((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM));
        ByteBuffer depths = depths(assetStore, scene);
        ByteBuffer back = depths(assetStore, imported);
        assertEquals(depths.capacity(), back.capacity());
        for (int i = 0; i < depths.capacity(); i += 4) {
            assertEquals(depths.getFloat(i), back.getFloat(i), depths.getFloat(i) * 0.001f);
        }
    }

    private static ByteBuffer depths(AssetStore assetStore, Scene scene) throws Exception {
        DepthMap depthMap = DepthMap.from(FileUtils.readFile(assetStore.sceneDepthmapFile(scene)));
        return ByteBuffer.wrap(depthMap.getDepthmapData()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
