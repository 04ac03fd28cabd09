/*
 * Drives the android.hardware.Camera API for the first back-facing camera. openCamera probes
 * capabilities, chooses preview and picture sizes, frame rate and orientation, and binds a
 * SurfaceTexture; startPreview then queues two reusable frame buffers. Each preview frame goes to
 * the buffer listener, periodically triggers autofocus, and is requeued. takePicture pauses frame
 * delivery, and its picture callback reapplies the parameters and restarts the preview. cameraLock
 * guards camera and parameter changes, while previewStarted gates the calls that need a running
 * preview.
 */
package com.taldarex.seene.ndk.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11;
import android.util.Log;

import com.taldarex.seene.ndk.util.DeviceUtils;
import com.taldarex.seene.ndk.util.UIUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class DefaultCameraService implements CameraService {

    private static final String TAG = DefaultCameraService.class.getSimpleName();

    /**
     * Decided once when the class loads, so changing the log level later has no effect on this
     * class.
     */
    private static final boolean LOG_ENABLED = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * Number of buffers to allocate.
     */
    private static final int NUM_BUFFERS = 2;

    /**
     * The instance of a {@code Camera} we are going to use.
     */
    private Camera camera;

    private final Context context;

    private Camera.Parameters cameraParameters;

    /**
     * Buffer area, where frames from camera preview are going to be stored.
     */
    private byte[][] frameData;

    /**
     * Frames seen since the last periodic autofocus; reset on reaching 60 and by unlockFocus.
     */
    private int autoFocusCounter = 0;

    private SurfaceTexture previewSurfaceTexture;

    /**
     * Never null when set through setCameraBufferListener, which substitutes NONE.
     */
    private CameraBufferListener cameraBufferListener = CameraBufferListener.NONE;

    private int previewWidth;

    private int previewHeight;

    private int pictureWidth;

    private int pictureHeight;

    /**
     * Degrees from the camera info of the opened camera; passed on through getCameraParameters.
     */
    private int sensorOrientation = 0;

    private float horizontalFOV = 0.0f;

    /**
     * Width divided by height that preview and picture sizes must match within 0.05; for example,
     * 4:3 is about 1.333.
     */
    private float targetAspect;

    private boolean facingBack;

    private boolean supportsAutoFocus = false;

    private boolean supportsContinuousAutoFocus = false;

    private boolean supportsFocusAreas = false;

    private boolean supportsFlashTorch = false;

    private boolean supportsMeteringAreas = false;

    /**
     * Enables the every-60-frames autofocus; cleared by lockFocus and setFocusArea, set by
     * unlockFocus and openCamera.
     */
    private boolean doAutoFocus;

    /**
     * Set by startPreview and cleared by takePicture and closeCamera; checkPreview and
     * getCameraParameters rely on it.
     */
    private boolean previewStarted = false;

    /**
     * Serializes open, close, preview start, picture taking and parameter changes; lockFocus and
     * unlockFocus use the instance monitor rather than this lock.
     */
    private final Object cameraLock = new Object();

    /**
     * Camera preview callback used to pass frames on and to control auto-focus.
     */
    private final Camera.PreviewCallback cameraPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The listener must finish with the array before returning, because the same buffer is
            // requeued below and refilled by a later frame.
            if (cameraBufferListener != null) {
                cameraBufferListener.onCameraBuffer(data);
            }

            // At 30 fps, 60 frames is about every two seconds; lockFocus stops this while a chosen
            // focus area is held.
            if (supportsAutoFocus && doAutoFocus) {
                ++autoFocusCounter;
                if (autoFocusCounter == 60) { // Every 60 frames.
                    try {
                        if (LOG_ENABLED) {
                            Log.d(TAG, "Trying to autofocus");
                        }
                        // A null callback starts the focus pass without waiting for its result;
                        // failures are logged and the count still resets.
                        camera.autoFocus(null);
                    } catch (RuntimeException e) {
                        if (LOG_ENABLED) {
                            Log.e(TAG, "Autofocus failed", e);
                        }
                    }
                    autoFocusCounter = 0;
                }
            }

            // Enqueue this buffer back into buffer pool.
            camera.addCallbackBuffer(data);
        }
    };

    public DefaultCameraService(Context context, float targetAspect) {
        // Keeps the application context rather than the caller's, since this instance may outlive
        // the caller.
        this.context = context.getApplicationContext();
        this.targetAspect = targetAspect;
    }

    @Override
    public boolean openCamera() throws CameraException {
        synchronized (cameraLock) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            // Takes the first back-facing camera; facingBack and sensorOrientation are overwritten
            // for each camera examined until the break.
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; ++i) {
                Camera.getCameraInfo(i, cameraInfo);
                facingBack = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
                sensorOrientation = cameraInfo.orientation;

                if (facingBack) {
                    try {
                        camera = Camera.open(i);
                    } catch (RuntimeException e) {
                        // Open failures, such as the camera being in use, surface as
                        // CameraException carrying the original cause.
                        throw new CameraException(e);
                    }
                    break;
                }
            }

            // No back-facing camera was opened, so there is nothing to release.
            if (camera == null) {
                throw new UnsupportedCameraException();
            }

            // Stays false until every setup step succeeds; otherwise the finally block releases
            // the camera, so a failed open leaves camera null for the next attempt.
            boolean opened = false;
            try {
                cameraParameters = camera.getParameters();

                // Check capabilities.
                try {
                    // Any exception from this query counts as no focus-area support.
                    if (cameraParameters.getMaxNumFocusAreas() > 0) {
                        supportsFocusAreas = true;
                    }
                } catch (Exception e) {
                    supportsFocusAreas = false;
                }

                // FOCUS_MODE_CONTINUOUS_VIDEO also implies autofocus support and is preferred
                // below over plain FOCUS_MODE_AUTO.
                List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
                if (supportedFocusModes != null) {
                    for (String focusMode : supportedFocusModes) {
                        if (LOG_ENABLED) {
                            Log.d(TAG, "Supported focus mode: " + focusMode);
                        }
                        if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            supportsAutoFocus = true;
                        } else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                            supportsAutoFocus = true;
                            supportsContinuousAutoFocus = true;
                        }
                    }
                }

                if (supportsContinuousAutoFocus) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (supportsAutoFocus) {
                    cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();
                if (supportedFlashModes != null) {
                    for (String flashMode : supportedFlashModes) {
                        if (LOG_ENABLED) {
                            Log.d(TAG, "Supported flash mode: " + flashMode);
                        }
                        if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                            supportsFlashTorch = true;
                        }
                    }
                }

                if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                    supportsMeteringAreas = true;
                }

                // Setup preview size.
                boolean previewFound = false;
                // Zeroed so the widest-wins comparison starts fresh on each open.
                previewWidth = 0;
                previewHeight = 0;

                List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
                if (supportedPreviewSizes != null) {
                    for (Camera.Size size : supportedPreviewSizes) {
                        float previewAspect = (float) size.width / (float) size.height;

                        if (LOG_ENABLED) {
                            Log.d(TAG, String.format("Supported preview size: %sx%s (%f)", size.width,
                                    size.height, previewAspect));
                        }
                        // Example: a target of 1.333 keeps 1280x960 (1.333) and 640x480 but skips
                        // 1920x1080 (1.778).
                        if (Math.abs(previewAspect - targetAspect) > 0.05f) {
                            continue;
                        }

                        // The widest width from 640 to 1280 inclusive wins; with 640x480 and
                        // 1280x960 both kept, 1280x960 is chosen regardless of list order.
                        if (size.width > previewWidth && size.width >= 640 && size.width <= 1280) {
                            previewFound = true;
                            previewWidth = size.width;
                            previewHeight = size.height;
                        }
                    }
                }

                // No size met both the aspect and the width limits.
                if (!previewFound) {
                    throw new UnsupportedCameraException("Unable to find valid preview size with aspect: " +
                            targetAspect);
                }
                if (LOG_ENABLED) {
                    Log.d(TAG, String.format("Setting preview size: %dx%d", previewWidth, previewHeight));
                }
                cameraParameters.setPreviewSize(previewWidth, previewHeight);

                // Setup picture size.
                boolean pictureFound = false;
                pictureWidth = 0;
                pictureHeight = 0;

                List<Camera.Size> supportedPictureSizes = cameraParameters.getSupportedPictureSizes();
                if (supportedPictureSizes != null) {
                    for (Camera.Size size : supportedPictureSizes) {
                        float pictureAspect = (float) size.width / (float) size.height;
                        if (LOG_ENABLED) {
                            Log.d(TAG, String.format("Supported picture size: %sx%s (%f)", size.width,
                                    size.height, pictureAspect));
                        }

                        if (Math.abs(pictureAspect - targetAspect) > 0.05f) {
                            continue;
                        }

                        // A height under 2000 caps resolution, and >= lets a later entry of equal
                        // width replace an earlier one. Example: at 1.333, 4000x3000 is skipped
                        // and 2560x1920 beats 1600x1200.
                        if (size.width >= pictureWidth && size.height < 2000) {
                            pictureFound = true;
                            pictureWidth = size.width;
                            pictureHeight = size.height;
                        }
                    }
                }

                if (!pictureFound) {
                    throw new UnsupportedCameraException("Unable to find valid picture size with aspect: " +
                            targetAspect);
                }
                if (LOG_ENABLED) {
                    Log.d(TAG, String.format("Setting picture size: %dx%d", pictureWidth, pictureHeight));
                }
                cameraParameters.setPictureSize(pictureWidth, pictureHeight);

                // Set the horizontal FOV
                horizontalFOV = cameraParameters.getHorizontalViewAngle();
                // Reported angles outside 40 to 90 degrees are replaced by 60.
                if (horizontalFOV < 40.0f || horizontalFOV > 90.0f) {
                    if (LOG_ENABLED) {
                        Log.w(TAG, String.format("Camera FOV looks bad: %s, using default (60.0)",
                                horizontalFOV));
                    }
                    horizontalFOV = 60.0f;
                }

                // Set the FPS range.
                List<int[]> previewFpsRanges = cameraParameters.getSupportedPreviewFpsRange();
                // Sentinel meaning no acceptable range yet; any qualifying range beats -1 on the
                // first comparison.
                int[] fpsRange = { -1, -1 };
                for (int[] range : previewFpsRanges) {
                    if (LOG_ENABLED) {
                        Log.d(TAG, String.format("Supported camera preview fps range [%d - %d]", range[0],
                                range[1]));
                    }

                    // Require at least 7 fps as the minimum (in thousandth units!)
                    if (range[0] < 7000) {
                        continue;
                    }

                    // Allow 30 fps max
                    if (range[1] > 30000) {
                        continue;
                    }

                    // Pick range with a larger max or a smaller min
                    if (range[1] > fpsRange[1] || range[0] < fpsRange[0]) {
                        // Example: [7000,30000] then [15000,30000] keeps the first, since the
                        // second has neither a higher max nor a lower min; [24000,30000] then
                        // [7000,30000] ends on the second.
                        fpsRange = range;
                    }

                }

                // If nothing was found, pick the last in list
                if (fpsRange[0] < 0) {
                    // Used when every range starts below 7 fps or exceeds 30 fps.
                    final int size = previewFpsRanges.size();
                    fpsRange = previewFpsRanges.get(size - 1);
                }

                cameraParameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
                if (LOG_ENABLED) {
                    Log.d(TAG, String.format("Set camera preview fps range to [%d - %d]", fpsRange[0],
                            fpsRange[1]));
                }

                // Display orientation.
                camera.setDisplayOrientation(UIUtils.getDisplayOrientation(context, sensorOrientation,
                        facingBack));

                // On the device model DeviceUtils detects, the saved picture rotation is forced to
                // 180 degrees.
                if (DeviceUtils.isNexus5x()) {
                    cameraParameters.setRotation(180);
                }

                // Apply parameters.
                try {
                    // Only the message is kept in the CameraException; the finally block then
                    // releases the camera.
                    camera.setParameters(cameraParameters);
                } catch (RuntimeException e) {
                    throw new CameraException(e.getMessage());
                }

                int[] textureID = new int[1];
                // A single texture name from OpenGL backs the SurfaceTexture below.
                GLES11.glGenTextures(1, textureID, 0);

                // Create the preview surface texture the camera renders into.
                previewSurfaceTexture = new SurfaceTexture(textureID[0]);
                try {
                    camera.setPreviewTexture(previewSurfaceTexture);
                } catch (IOException e) {
                    throw new CameraException(e.getMessage());
                }

                if (LOG_ENABLED) {
                    Log.d(TAG, String.format("Created camera preview surface texture (id: %d)", textureID[0]));
                }

                // Periodic autofocus is enabled for the new session, and opened marks success for
                // the finally block.
                doAutoFocus = true;
                opened = true;
            } finally {
                if (!opened) {
                    camera.release();
                    camera = null;
                }
            }
        }
        // Success always returns true; failures throw instead of returning false.
        return true;
    }

    /**
     * Guards the calls that need a running preview, throwing IllegalStateException otherwise,
     * including while a picture is being taken.
     */
    private void checkPreview() {
        if (!previewStarted) {
            throw new IllegalStateException("Camera preview must be started");
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    @Override
    public void closeCamera() {
        synchronized (cameraLock) {
            if (camera != null) {
                // The frame callback is removed and the preview stopped only if it was started;
                // release happens either way.
                if (previewStarted) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                }
                camera.release();
                camera = null;
            }
            // Reset even when no camera was open, so isPreviewStarted reports false afterwards.
            cameraParameters = null;
            previewStarted = false;
        }
    }

    @Override
    public boolean isPreviewStarted() {
        return previewStarted;
    }

    /**
     * Starts the camera preview.
     */
    @Override
    public void startPreview() {
        // Requires a successful openCamera, since it uses camera and the chosen preview size.
        synchronized (cameraLock) {
            // Allocate and enqueue camera preview buffers.
            frameData = new byte[NUM_BUFFERS][previewWidth * 2 * previewHeight];
            for (int i = 0; i < NUM_BUFFERS; ++i) {
                camera.addCallbackBuffer(frameData[i]);
            }
            // With this callback, frames arrive only in queued buffers, which is why
            // onPreviewFrame requeues each one.
            camera.setPreviewCallbackWithBuffer(cameraPreviewCallback);

            camera.startPreview();
            previewStarted = true;
        }
    }

    /**
     * Take a picture. The data is passed to the given callback.
     */
    @Override
    public void takePicture(PictureCallback pictureCallback) {
        takePicture(null, pictureCallback);
    }

    @Override
    public void takePicture(ShutterCallback shutterCallback, PictureCallback pictureCallback) {
        checkPreview();

        synchronized (cameraLock) {
            if (camera != null) {
                // Cleared before capture so checkPreview rejects further picture, flash and focus
                // calls until PictureCallbackInternal restarts the preview.
                previewStarted = false;
                camera.setPreviewCallbackWithBuffer(null);
                // No raw or postview callbacks are requested; only the compressed JPEG picture is
                // forwarded.
                camera.takePicture(new ShutterCallbackInternal(shutterCallback), null, null,
                        new PictureCallbackInternal(pictureCallback));
            }
        }
    }

    @Override
    public void setFlashTorchOn(boolean on) {
        checkPreview();

        // Without torch support this call silently does nothing.
        if (!supportsFlashTorch) {
            return;
        }
        synchronized (cameraLock) {
            try {
                // The cached parameters change before they are applied, so after a failure they
                // still hold the requested mode.
                cameraParameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH
                        : Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);

            } catch (RuntimeException e) {
                if (LOG_ENABLED) {
                    Log.e(TAG, "Failed to set camera flash torch on to: %s" + on, e);
                }
            }
        }
    }

    @Override
    public boolean isFlashTorchOn() {
        checkPreview();

        // The flash mode is null when the camera has no flash.
        String flashMode = cameraParameters.getFlashMode();
        // Reads the cached parameters rather than the camera, so the result is the mode last
        // written by this class.
        return flashMode != null && !flashMode.equals(Camera.Parameters.FLASH_MODE_OFF);
    }

    @Override
    public synchronized void lockFocus() {
        // Stops the periodic autofocus in the preview callback; focus stays wherever it last
        // settled.
        doAutoFocus = false;
    }

    @Override
    public synchronized void unlockFocus() {
        doAutoFocus = true;
        // Restarting the count makes the next periodic autofocus come 60 frames after unlocking.
        autoFocusCounter = 0;
    }

    @Override
    public void setFocusArea(Rect focusRect, Rect meterRect) {
        checkPreview();

        // Periodic autofocus stays off after this until unlockFocus is called.
        lockFocus();
        synchronized (cameraLock) {
            if (cameraParameters == null || camera == null) {
                return;
            }

            if (supportsFocusAreas && focusRect != null) {
                // FOCUS_MODE_AUTO makes the autoFocus call below use the area; nothing here
                // restores continuous mode before the next openCamera.
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                // One area at the maximum weight of 1000; rectangles are in the camera area
                // coordinates from -1000 to 1000.
                List<Camera.Area> focusAreas = Arrays.asList(new Camera.Area(focusRect, 1000));
                cameraParameters.setFocusAreas(focusAreas);
            }

            if (supportsMeteringAreas && meterRect != null) {
                List<Camera.Area> meteringAreas = Arrays.asList(new Camera.Area(meterRect, 1000));
                cameraParameters.setMeteringAreas(meteringAreas);
            }

            try {
                camera.setParameters(cameraParameters);
                // Triggers one focus pass on the new area without a result callback.
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                if (LOG_ENABLED) {
                    Log.e(TAG, "Failed to set focus area", e);
                }
            }
        }
    }

    @Override
    public void setCameraBufferListener(CameraBufferListener listener) {
        // A null listener becomes NONE, which drops frames.
        this.cameraBufferListener = (listener != null ? listener : CameraBufferListener.NONE);
    }

    @Override
    public CameraParameters getCameraParameters() {
        // Returns null before startPreview and while a picture is being taken; otherwise builds a
        // new snapshot on each call.
        if (!previewStarted) {
            return null;
        }
        return new CameraParameters(previewWidth, previewHeight, pictureWidth, pictureHeight,
                horizontalFOV, sensorOrientation, facingBack);
    }

    /**
     * Adapts the framework shutter callback and tolerates the null caller callback that
     * takePicture(PictureCallback) passes.
     */
    private class ShutterCallbackInternal implements Camera.ShutterCallback {
        private final ShutterCallback shutterCallback;

        private ShutterCallbackInternal(ShutterCallback shutterCallback) {
            this.shutterCallback = shutterCallback;
        }

        @Override
        public void onShutter() {
            if (shutterCallback != null) {
                shutterCallback.onShutter();
            }
        }
    }

    private class PictureCallbackInternal implements Camera.PictureCallback {
        private final PictureCallback pictureCallback;

        private PictureCallbackInternal(PictureCallback pictureCallback) {
            this.pictureCallback = pictureCallback;
        }

        @Override
        public void onPictureTaken(byte[] cameraPictureData, Camera camera) {
            // A null picture buffer is skipped, but the preview still restarts.
            if (cameraPictureData != null) {
                pictureCallback.onPictureData(cameraPictureData);
            }
            try {
                // Reapplies the cached parameters before restarting; failures are only logged.
                camera.setParameters(cameraParameters);
            } catch (RuntimeException e) {
                if (LOG_ENABLED) {
                    Log.e(TAG, "Failed to set camera parameters after taking a picture", e);
                }
            }
            // Restart preview immediately after we take a shot.
            startPreview();
        }
    }

}
