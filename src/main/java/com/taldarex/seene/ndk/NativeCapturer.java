/*
 * Static native bindings for a capture engine, with both native libraries loaded once when the
 * class initialises. init takes texture and preview sizes, aspect ratio and camera facing;
 * setCameraData passes frame bytes with focal lengths and principal point in pixels; getModelData
 * returns the result as an OeModel.
 */
package com.taldarex.seene.ndk;

public final class NativeCapturer {

    static {
        System.loadLibrary("TaldaRex");
        System.loadLibrary("SeeneAndroidNative");
    }

    public static native boolean init(int textureWidth, int textureHeight, int previewWidth,
                                      int previewHeight, float textureAspectRatio,
                                      int cameraOrientation, boolean isFrontCameraUsed);

    public static native void destroy();

    public static native void setCameraData(byte[] textureData, float focalLengthPxX,
                                            float focalLengthPxY, float principlePointXPx, float principlePointYPx);

    public static native void update();

    public static native void render();

    public static native boolean isCaptureComplete();

    public static native boolean isCapturing();

    public static native void startCapture();

    public static native void stopCapture();

    public static native boolean canStartCapture();

    public static native void buildReconstruction();

    public static native OeModel getModelData();

    public static native void setDebugDataDir(String debugDataDir);
}
