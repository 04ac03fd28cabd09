/*
 * Runs a full capture in CaptureView under Robolectric, with native graphics and the host device
 * helpers. It adds a back camera, attaches 480x480 surfaces and steps the session through
 * PENDING_CAPTURE, PENDING_BUILD and COMPLETED_BUILD. It then fetches the built model. The model's
 * depth map and texture are written to temporary files, read back and compared. Every wait polls:
 * each pass feeds a camera frame, runs the queued main-looper tasks and sleeps, so callbacks
 * posted to the main thread can arrive.
 */
package com.taldarex.seene.ndk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.taldarex.seene.host.ndk.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureViewTest {

    @Test
    public void captureBuildsAModelThatIsWrittenAndReadBack() throws Exception {
        // Registers a back camera with the host device helpers before any session is opened.
        Devices.addBackCamera();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CaptureView view = new CaptureView(activity);
        activity.setContentView(view);

        // The session is opened before the surfaces are attached; after that its state moves only
        // while await feeds frames.
        final CaptureSession session = view.openSession();
        Devices.attachSurfaces(view, 480, 480);
        awaitState(activity, session, CaptureSession.PENDING_CAPTURE);
        view.startCapture(session);
        awaitState(activity, session, CaptureSession.PENDING_BUILD);
        view.buildOeModel(session);
        awaitState(activity, session, CaptureSession.COMPLETED_BUILD);

        // A one-element array lets the anonymous listener pass the model out of its callback.
        final OeModel[] built = new OeModel[1];
        view.getOeModelAsync(session, new OeModelAsyncListener() {
            @Override
            public void onGenerated(OeModel oeModel) {
                built[0] = oeModel;
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return built[0] != null;
            }
        }, activity, session);
        // The session is closed before the view is detached.
        view.closeSession(session);
        // Detached, the view stops its GL thread.
        activity.setContentView(new android.view.View(activity));

        OeModel model = built[0];
        File dir = Files.createTempDirectory("oemodel").toFile();
        File depthFile = new File(dir, "depthmap");
        File textureFile = new File(dir, "texture.jpg");
        try (FileOutputStream out = new FileOutputStream(depthFile)) {
            model.getDepthMap().write(out);
        }
        try (FileOutputStream out = new FileOutputStream(textureFile)) {
            out.write(model.getTexture().getCompressedByteArray());
        }

        // DepthMap.from parses the bytes that write produced, so the two must agree on the format.
        DepthMap depthMap;
        try (FileInputStream in = new FileInputStream(depthFile)) {
            depthMap = DepthMap.from(in);
        }
        byte[] textureBytes = Files.readAllBytes(textureFile.toPath());
        Bitmap texture = BitmapFactory.decodeByteArray(textureBytes, 0, textureBytes.length);
        OeModel readBack = new OeModel(new Texture(texture), depthMap);

        // Texture sizes and the depth map's width, data and full serialized bytes must match;
        // texture pixels are not compared.
        assertEquals(model.getTexture().getWidth(), readBack.getTexture().getWidth());
        assertEquals(model.getTexture().getHeight(), readBack.getTexture().getHeight());
        assertEquals(model.getDepthMap().getDepthmapWidth(), readBack.getDepthMap().getDepthmapWidth());
        assertArrayEquals(model.getDepthMap().getDepthmapData(), readBack.getDepthMap().getDepthmapData());
        assertArrayEquals(model.getDepthMap().toByteArray(), readBack.getDepthMap().toByteArray());
    }

    /**
     * Feeds camera frames and runs the main looper until the session reaches the state.
     */
    private static void awaitState(final Activity activity, final CaptureSession session, final int state)
            throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return session.getState() == state;
            }
        }, activity, session);
    }

    /**
     * Polls the condition for up to 10000 ms, feeding one camera frame, idling the main looper and
     * sleeping 20 ms on each pass. It fails with the session's stored exception as the cause once
     * the deadline passes or the session reaches ERROR.
     */
    private static void await(Callable<Boolean> condition, Activity activity, CaptureSession session)
            throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end || session.getState() == CaptureSession.ERROR) {
                throw new AssertionError("Capture stuck in state " + session.getState(), session.getException());
            }
            Devices.feedCameraFrame(activity);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
