package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.NativeCapturer;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the native capture engine (libTaldaRex, libSeeneAndroidNative) behind
 * NativeCapturer. No reconstruction: the capture can start once a few camera frames have come in,
 * completes after a number of frames more, and the built model is the last camera frame (NV21
 * preview, its centred square) as texture with a flat depth map.
 */
@Implements(value = NativeCapturer.class, isInAndroidSdk = false)
public class ShadowNativeCapturer {

    /** Frames it takes before a capture can start. */
    public static final int FRAMES_TO_START = 3;
    /** Frames a capture takes to complete. */
    public static final int FRAMES_TO_CAPTURE = 10;
    /** The flat depth, in the depth map's units, and the depth map's side. */
    public static final float FLAT_DEPTH = 2f;
    public static final int DEPTHMAP_SIZE = 120;

    private static boolean initialized;
    private static int previewWidth;
    private static int previewHeight;
    private static float fov;
    private static byte[] lastFrame;
    private static int frames;
    private static int captureFrames;
    private static boolean capturing;
    private static boolean complete;
    private static OeModel model;

    @Resetter
    public static synchronized void reset() {
        initialized = false;
        lastFrame = null;
        frames = 0;
        captureFrames = 0;
        capturing = false;
        complete = false;
        model = null;
    }

    @Implementation
    protected static synchronized boolean init(int textureWidth, int textureHeight, int previewWidth,
                                               int previewHeight, float textureAspectRatio,
                                               int cameraOrientation, boolean isFrontCameraUsed) {
        reset();
        ShadowNativeCapturer.previewWidth = previewWidth;
        ShadowNativeCapturer.previewHeight = previewHeight;
        // The capturer hands the camera's horizontal field of view in this place.
        ShadowNativeCapturer.fov = textureAspectRatio;
        initialized = true;
        return true;
    }

    @Implementation
    protected static void destroy() {
        reset();
    }

    @Implementation
    protected static synchronized void setCameraData(byte[] textureData, float focalLengthPxX,
                                                     float focalLengthPxY, float principlePointXPx,
                                                     float principlePointYPx) {
        lastFrame = textureData;
    }

    @Implementation
    protected static synchronized void update() {
        if (!initialized || lastFrame == null) {
            return;
        }
        frames++;
        if (capturing && ++captureFrames >= FRAMES_TO_CAPTURE) {
            complete = true;
        }
    }

    @Implementation
    protected static synchronized boolean isCaptureComplete() {
        return complete;
    }

    @Implementation
    protected static synchronized boolean isCapturing() {
        return capturing;
    }

    @Implementation
    protected static synchronized void startCapture() {
        capturing = true;
        captureFrames = 0;
        complete = false;
    }

    @Implementation
    protected static synchronized void stopCapture() {
        capturing = false;
    }

    @Implementation
    protected static synchronized boolean canStartCapture() {
        return initialized && frames >= FRAMES_TO_START;
    }

    @Implementation
    protected static synchronized void buildReconstruction() {
        if (lastFrame == null) {
            return;
        }
        int side = Math.min(previewWidth, previewHeight);
        Texture texture = new Texture(squareRgbaFromNv21(lastFrame, previewWidth, previewHeight, side),
                side, side);

        ByteBuffer depths = ByteBuffer.allocate(DEPTHMAP_SIZE * DEPTHMAP_SIZE * 4)
                .order(DepthMap.BINARY_BYTE_ORDER);
        while (depths.hasRemaining()) {
            depths.putFloat(FLAT_DEPTH);
        }
        float focalLength = (float) (side / 2 / Math.tan(Math.toRadians(fov) / 2));
        DepthMap depthMap = new DepthMap.Builder()
                .setCameraWidth(side)
                .setCameraHeight(side)
                .setCameraFx(focalLength)
                .setCameraFy(focalLength)
                .setDepthmapWidth(DEPTHMAP_SIZE)
                .setDepthmapHeight(DEPTHMAP_SIZE)
                .setMinDepth(DepthMap.DEPTH_MIN_DEFAULT)
                .setMaxDepth(DepthMap.DEPTH_MAX_DEFAULT)
                .setDepthmapData(depths.array())
                .build();
        // Through the byte form, as the native side hands depth over.
        model = new OeModel(texture, DepthMap.from(depthMap.toByteArray()));
    }

    @Implementation
    protected static synchronized OeModel getModelData() {
        return model;
    }

    /**
     * The centred side x side square of an NV21 frame as RGBA bytes.
     */
    private static byte[] squareRgbaFromNv21(byte[] nv21, int width, int height, int side) {
        byte[] rgba = new byte[side * side * 4];
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        int frameSize = width * height;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int fx = left + x;
                int fy = top + y;
                int luma = nv21[fy * width + fx] & 0xff;
                int uvIndex = frameSize + (fy / 2) * width + (fx & ~1);
                int v = (nv21[uvIndex] & 0xff) - 128;
                int u = (nv21[uvIndex + 1] & 0xff) - 128;
                int i = (y * side + x) * 4;
                rgba[i] = clamp(luma + 1.402f * v);
                rgba[i + 1] = clamp(luma - 0.344f * u - 0.714f * v);
                rgba[i + 2] = clamp(luma + 1.772f * u);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        return rgba;
    }

    private static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
