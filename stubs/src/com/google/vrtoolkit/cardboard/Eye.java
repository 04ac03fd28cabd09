package com.google.vrtoolkit.cardboard;

import android.opengl.Matrix;

/**
 * Stands in for the Cardboard SDK's eye (com.google.vrtoolkit.cardboard): one eye's view matrix,
 * viewport and symmetric field of view for the frame being drawn.
 */
public class Eye {

    /**
     * The SDK's Eye.Type also has MONOCULAR (0), which is left out here.
     */
    public static class Type {
        public static final int LEFT = 1;
        public static final int RIGHT = 2;
    }

    private final int type;
    private final float[] eyeView = new float[16];
    private final Viewport viewport = new Viewport();
    private float fovY = 80f;
    private float aspect = 1f;

    Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    /**
     * The view matrix of this eye (head view and eye offset).
     */
    public float[] getEyeView() {
        return eyeView;
    }

    public Viewport getViewport() {
        return viewport;
    }

    void setPerspectiveShape(float fovY, float aspect) {
        this.fovY = fovY;
        this.aspect = aspect;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, fovY, aspect, zNear, zFar);
        return perspective;
    }
}
