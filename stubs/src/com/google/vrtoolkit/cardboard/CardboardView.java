package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.taldarex.seene.ndk.gl.GLTextureView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stands in for the Cardboard SDK's stereo view (com.google.vrtoolkit.cardboard). Its GL surface is
 * the app's own GLTextureView (an EGL14 render thread) rather than a GLSurfaceView; each frame it
 * reads the head tracker, then has its StereoRenderer draw the left and the right eye, each into
 * its half of the surface, with the eyes 64 mm apart. No lens distortion.
 */
public class CardboardView extends FrameLayout {

    private static final float INTERPUPILLARY_DISTANCE = 0.064f;
    /**
     * Both eyes always get this fixed vertical field of view in this stub; the SDK takes each
     * eye's field of view from the viewer's profile and the screen's size.
     */
    private static final float FIELD_OF_VIEW_Y = 80f;

    /**
     * Each frame: onNewFrame, onDrawEye for the left then the right eye, onFinishFrame.
     */
    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private GLTextureView glView;
    private HeadTracker mHeadTracker;
    private boolean settingsButtonEnabled = true;
    private Runnable onCardboardTriggerListener;

    public CardboardView(Context context) {
        super(context);
        init(context);
    }

    public CardboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        glView = new GLTextureView(context);
        addView(glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeadTracker = new HeadTracker(context);
    }

    public void setEGLContextClientVersion(int version) {
        glView.setEGLContextClientVersion(version);
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        glView.setPreserveEGLContextOnPause(preserve);
    }

    /**
     * Only a flag is kept in this stub and no settings button is ever drawn, unlike the SDK's
     * view, which shows a settings button over the stereo image while this is enabled.
     */
    public void setSettingsButtonEnabled(boolean enabled) {
        this.settingsButtonEnabled = enabled;
    }

    public boolean getSettingsButtonEnabled() {
        return settingsButtonEnabled;
    }

    public void queueEvent(Runnable runnable) {
        glView.queueEvent(runnable);
    }

    public void onResume() {
        mHeadTracker.startTracking();
        glView.onResume();
    }

    public void onPause() {
        glView.onPause();
        mHeadTracker.stopTracking();
    }

    void setOnCardboardTriggerListener(Runnable listener) {
        this.onCardboardTriggerListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && onCardboardTriggerListener != null) {
            onCardboardTriggerListener.run();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setRenderer(final StereoRenderer renderer) {
        glView.setRenderer(new GLTextureView.Renderer() {
            private int width;
            private int height;
            private final float[] headView = new float[16];
            private final Eye[] eyes = {new Eye(Eye.Type.LEFT), new Eye(Eye.Type.RIGHT)};

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated(config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                this.width = width;
                this.height = height;
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                mHeadTracker.getLastHeadView(headView, 0);
                renderer.onNewFrame(new HeadTransform(headView));
                for (int i = 0; i < eyes.length; i++) {
                    Eye eye = eyes[i];
                    eye.getViewport().setViewport(i * width / 2, 0, width / 2, height);
                    // The eye sits half the interpupillary distance to its side of the head.
                    float[] offset = new float[16];
                    Matrix.setIdentityM(offset, 0);
                    Matrix.translateM(offset, 0, (i == 0 ? 1 : -1) * INTERPUPILLARY_DISTANCE / 2, 0, 0);
                    Matrix.multiplyMM(eye.getEyeView(), 0, offset, 0, headView, 0);
                    eye.setPerspectiveShape(FIELD_OF_VIEW_Y, height > 0 ? (width / 2f) / height : 1f);
                    GLES20.glViewport(i * width / 2, 0, width / 2, height);
                    renderer.onDrawEye(eye);
                }
                Viewport viewport = new Viewport();
                viewport.setViewport(0, 0, width, height);
                renderer.onFinishFrame(viewport);
            }

            @Override
            public void onSurfaceDestroyed() {
                renderer.onRendererShutdown();
            }
        });
    }
}
