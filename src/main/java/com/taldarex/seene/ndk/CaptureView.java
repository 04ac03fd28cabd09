/*
 * Square, texture-backed GL view that links the camera service to a DefaultOeModelCapturer, which
 * also serves as its renderer, to capture a model. openSession creates a session from the capturer
 * and opens the camera in the background. On success, the camera's preview size, field of view and
 * display orientation become the session's capture parameters, and the capturer resets the
 * session. Preview buffers flow from onCameraBuffer into the capturer. A tap sets focus and
 * metering areas mapped through an inverted orientation matrix. When the capturer reports a
 * reference frame, a full JPEG is taken and later becomes the generated model's texture. The
 * camera closes on pause, on session close and when the session reaches PENDING_BUILD.
 */
package com.taldarex.seene.ndk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taldarex.seene.ndk.camera.CameraBufferListener;
import com.taldarex.seene.ndk.camera.CameraCloseTask;
import com.taldarex.seene.ndk.camera.CameraOpenTask;
import com.taldarex.seene.ndk.camera.CameraParameters;
import com.taldarex.seene.ndk.camera.CameraService;
import com.taldarex.seene.ndk.camera.CameraServices;
import com.taldarex.seene.ndk.camera.PictureCallback;
import com.taldarex.seene.ndk.camera.ShutterCallback;
import com.taldarex.seene.ndk.gl.GLTextureView;
import com.taldarex.seene.ndk.util.BitmapUtils;
import com.taldarex.seene.ndk.util.UIUtils;

import java.io.File;

public class CaptureView extends GLTextureView implements CaptureSession.OnStateChangeListener,
        DefaultOeModelCapturer.ReferenceFrameListener, EventQueue, OeModelCapturer, CameraBufferListener {
    /**
     * Side of the tap-to-focus square in dp; init converts it to pixels once.
     */
    private static final int FOCUS_AREA_DP = 48;

    /**
     * Inverse of the matrix UIUtils.prepareMatrix builds for the current orientation and view
     * size; calculateFocusArea maps tap rectangles through it.
     */
    private final Matrix matrix = new Matrix();
    private int viewOrientation;
    /**
     * The one open session, or null; openSession reuses it until closeSession clears it.
     */
    private CaptureSession captureSession;
    private DefaultOeModelCapturer oeModelCapturer;
    private CameraService cameraService;
    private int focusAreaRadius;
    private CameraOpenTask cameraOpenTask;
    private CameraCloseTask cameraCloseTask;
    private ShutterCallback shutterCallback;
    /**
     * Camera parameters and JPEG bytes of the reference picture. Both must be present before the
     * model texture is replaced, and closeSession clears both.
     */
    private CameraParameters referencePictureCameraParams;
    private byte[] referencePictureJPEGData;

    public CaptureView(Context context) {
        super(context);
        init(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setEGLContextClientVersion(Constants.EGL_CONTEXT_CLIENT_VERSION);
        setPreserveEGLContextOnPause(true);
        setPreserveEGLSurfaceOnPause(true);
        // The capturer is given this view and reports reference frames back through
        // onReferenceFrameSet.
        oeModelCapturer = new DefaultOeModelCapturer(this);
        oeModelCapturer.setReferenceFrameListener(this);
        setRenderer(oeModelCapturer);
        cameraService = CameraServices.getInstance(context);
        focusAreaRadius = UIUtils.dpToPx(context, FOCUS_AREA_DP);
        // With false nothing happens. With true, the native capturer's debug directory would be
        // set to the external cache dir when it is writable.
        enableDebugDataDumping(false);
    }


    /**
     * Acts only when enable is true and the external cache directory exists and can be written.
     * Passing false does not clear a directory set earlier.
     */
    private void enableDebugDataDumping(boolean enable) {
        if (enable) {
            final File dir = getContext() != null ? getContext().getExternalCacheDir() : null;
            if (dir != null && dir.canWrite()) {
                NativeCapturer.setDebugDataDir(dir.getAbsolutePath());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Camera buffers reach this view only while it is attached.
        cameraService.setCameraBufferListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detach the view holds no camera service or capturer. onCameraBuffer and the open
        // task's callback check for null, so late events are dropped.
        cameraService.setCameraBufferListener(null);
        cameraService = null;
        oeModelCapturer = null;
        cameraOpenTask = null;
        cameraCloseTask = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces a square view by setting the height spec to exactly the width, so a 1080 px wide
        // spec gives 1080x1080.
        super.onMeasure(
                widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec),
                        View.MeasureSpec.EXACTLY));
    }

    @Override
    public CaptureSession openSession() {
        // Repeated calls return the same session. The view listens to its state so the camera can
        // close on PENDING_BUILD.
        if (captureSession == null) {
            captureSession = openSessionInternal();
            captureSession.addOnStateChangeListener(this);
        }
        return captureSession;
    }

    private DefaultOeModelCapturer.DefaultCaptureSession openSessionInternal() {
        final DefaultOeModelCapturer.DefaultCaptureSession session = oeModelCapturer.openSession();
        // onPostExecute runs on the UI thread once the background open finishes.
        cameraOpenTask = new CameraOpenTask(cameraService) {

            @Override
            protected void onPostExecute(Boolean opened) {
                // cameraService is checked again because the view may have detached while the
                // camera was opening.
                if (opened && CaptureView.this.cameraService != null) {
                    CameraParameters cameraParams = CaptureView.this.cameraService.getCameraParameters();
                    if (cameraParams == null) {
                        session.setException(new IllegalStateException(
                                "Cannot start capture without valid camera parameters"));
                        session.setState(CaptureSession.ERROR);
                    } else {
                        // The same display orientation drives both the tap matrix and the
                        // session's rotation.
                        int orientation = UIUtils.getDisplayOrientation(CaptureView.this.getContext(),
                                cameraParams.getOrientation(), cameraParams.isFacingBack());
                        setViewOrientation(orientation);
                        session.setCaptureParameters(new CaptureParameters(
                                cameraParams.getPreviewWidth(),
                                cameraParams.getPreviewHeight(),
                                cameraParams.getFov(),
                                orientation));
                        // The session is reset only after its capture parameters are set.
                        CaptureView.this.oeModelCapturer.resetSession(session);
                    }
                } else {
                    // A failed open with no exception leaves the session state unchanged.
                    Exception e = getException();
                    if (e != null) {
                        session.setException(e);
                        session.setState(CaptureSession.ERROR);
                    }
                }
            }

        };
        cameraOpenTask.execute();
        return session;
    }

    @Override
    public void closeSession(CaptureSession session) {
        // Works on the stored session rather than the argument. The capturer closes only states
        // above SETTING_UP: ERROR (-1) and SETTING_UP (2) are skipped, while IDLING (4) and later
        // are closed.
        captureSession.removeOnStateChangeListener(this);
        if (captureSession.getState() > CaptureSession.SETTING_UP) {
            oeModelCapturer.closeSession(captureSession);
        }
        captureSession = null;
        // The reference picture is dropped so a later session's model cannot be textured with it.
        referencePictureJPEGData = null;
        referencePictureCameraParams = null;
        tryOpenCamera(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        tryOpenCamera(true);
    }

    @Override
    public void onPause() {
        // The camera is closed before the GL view pauses.
        tryOpenCamera(false);
        super.onPause();
    }

    @Override
    public void onStateChanged(@CaptureSession.SessionState int state, @CaptureSession.SessionState int prevState) {
        switch (state) {
            case CaptureSession.PENDING_BUILD:
                // Once capture ends and the session waits to build, the camera is released.
                tryOpenCamera(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReferenceFrameSet(CaptureSession session) {
        // Each reference frame triggers a full-resolution still picture.
        takeReferenceFrameJPEG();
    }

    @Override
    public void startCapture(CaptureSession captureSession) {
        // Focus is locked on the camera before the capturer starts.
        cameraService.lockFocus();
        oeModelCapturer.startCapture(captureSession);
    }

    @Override
    public void stopCapture(CaptureSession captureSession) {
        oeModelCapturer.stopCapture(captureSession);
    }

    @Override
    public void buildOeModel(CaptureSession captureSession) {
        oeModelCapturer.buildOeModel(captureSession);
    }

    @Override
    public void getOeModelAsync(CaptureSession captureSession, final OeModelAsyncListener listener) {
        // Wraps the caller's listener so the reference picture replaces the texture before the
        // caller sees the model. A null listener is allowed.
        oeModelCapturer.getOeModelAsync(captureSession, new OeModelAsyncListener() {
            @Override
            public void onGenerated(OeModel oeModel) {
                replaceTextureWithReferencePicture(oeModel);
                if (listener != null) {
                    listener.onGenerated(oeModel);
                }
            }
        });
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Camera Handling
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void onCameraBuffer(byte[] buffer) {
        // Buffers that arrive after detach are ignored.
        if (this.oeModelCapturer != null) {
            oeModelCapturer.putCameraBuffer(buffer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // The focus square uses the base size and the metering square is 1.5 times larger.
            // With a 100 px radius value they are 100 and 150 px.
            Rect focusRect = calculateFocusArea(focusAreaRadius, x, y, getWidth(), getHeight(), 1.f);
            Rect meteringRect = calculateFocusArea(focusAreaRadius, x, y, getWidth(), getHeight(), 1.5f);
            handleFocusArea(focusRect, meteringRect);
        }
        // The event is still passed on, so the tap does not consume it.
        return super.onTouchEvent(event);
    }

    public void setShutterCallback(ShutterCallback shutterCallbackEvent) {
        this.shutterCallback = shutterCallbackEvent;
    }

    /**
     * Opening happens only when the preview is not running and cancels any unfinished close first.
     * Closing cancels any unfinished open and always starts a new close task.
     */
    private void tryOpenCamera(boolean open) {
        if (open) {
            if (!cameraService.isPreviewStarted()) {
                if (cameraCloseTask != null && cameraCloseTask.getStatus() != AsyncTask.Status.FINISHED) {
                    cameraCloseTask.cancel(true);
                }
                // This plain open task has no onPostExecute override, so it does not update any
                // session's capture parameters.
                cameraOpenTask = new CameraOpenTask(cameraService);
                cameraOpenTask.execute();
            }
        } else {
            if (cameraOpenTask != null && cameraOpenTask.getStatus() != AsyncTask.Status.FINISHED) {
                cameraOpenTask.cancel(true);
            }
            cameraCloseTask = new CameraCloseTask(cameraService);
            cameraCloseTask.execute();
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Reference Picture Handling
    // -----------------------------------------------------------------------------------------------------------------

    private void takeReferenceFrameJPEG() {
        // Parameters are read when the picture is requested, so decoding later uses the picture
        // size in effect at that moment.
        referencePictureCameraParams = cameraService.getCameraParameters();
        cameraService.takePicture(new ShutterCallback() {
            @Override
            public void onShutter() {
                if (shutterCallback != null) {
                    shutterCallback.onShutter();
                }
            }
        }, new PictureCallback() {
            @Override
            public void onPictureData(byte[] pictureData) {
                // Stored until the model is generated. If the model arrives before this callback,
                // no texture replacement happens.
                referencePictureJPEGData = pictureData;
            }
        });
    }

    private void replaceTextureWithReferencePicture(OeModel oeModel) {
        // The texture is replaced only when the model, the parameters and non-empty JPEG bytes are
        // all present.
        if (oeModel != null && referencePictureCameraParams != null && referencePictureJPEGData != null &&
                referencePictureJPEGData.length > 0) {
            // Decode the big bitmap.
            Bitmap bmp = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int reqWidth = referencePictureCameraParams.getPictureWidth();
            int reqHeight = referencePictureCameraParams.getPictureHeight();
            // Calculate inSampleSize.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(referencePictureJPEGData, 0, referencePictureJPEGData.length, options);
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            try {
                bmp = BitmapFactory.decodeByteArray(referencePictureJPEGData, 0, referencePictureJPEGData.length, options);
                // Currently only extracting a central square from the reference picture.
                bmp = ThumbnailUtils.extractThumbnail(bmp, bmp.getHeight(), bmp.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                Texture tex = new Texture(bmp);
                oeModel.setTexture(tex);
            } finally {
                // The bitmap is recycled even on success, after the Texture has been created from
                // it.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Misc
    // -----------------------------------------------------------------------------------------------------------------

    private void recalculateMatrix() {
        // prepareMatrix fills a fresh matrix, and its inverse becomes the field used for tap
        // mapping.
        final Matrix m = new Matrix();
        UIUtils.prepareMatrix(m, false, viewOrientation, getWidth(), getHeight());
        m.invert(matrix);
    }

    private void setViewOrientation(int viewOrientation) {
        this.viewOrientation = viewOrientation;
        recalculateMatrix();
    }

    private void handleFocusArea(Rect focusRect, Rect meteringRect) {
        if (cameraService != null && cameraService.isPreviewStarted()) {
            cameraService.setFocusArea(focusRect, meteringRect);
        }
    }

    private Rect calculateFocusArea(int focusAreaRadius, float x, float y, int viewWidth, int viewHeight, float coefficient) {
        // Truncates toward zero, so 100 * 1.5 gives 150.
        int areaSize = Float.valueOf(focusAreaRadius * coefficient).intValue();
        // Keeps the square inside the view. With width 1080 and size 150, a tap at x=1070 gives
        // left 995, clamped to 930.
        int left = clamp((int) x - areaSize / 2, 0, viewWidth - areaSize);
        int top = clamp((int) y - areaSize / 2, 0, viewHeight - areaSize);
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        // Converts the view-space square into the space of the inverted orientation matrix before
        // it is sent to the camera.
        matrix.mapRect(rectF);
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    /**
     * Max is checked first. When max is below min, as when the square is larger than the view, any
     * value above max returns max even though it is below min.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

}
