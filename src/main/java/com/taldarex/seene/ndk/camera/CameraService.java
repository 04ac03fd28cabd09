/*
 * Contract for a single camera: open and configure it, start the preview, then take pictures,
 * adjust flash and focus, and receive preview frames through a buffer listener. openCamera must
 * succeed before startPreview.
 */
package com.taldarex.seene.ndk.camera;

import android.graphics.Rect;

public interface CameraService {
    boolean openCamera() throws CameraException;

    void closeCamera();

    boolean isPreviewStarted();

    void startPreview();

    void takePicture(PictureCallback pictureCallback);

    void takePicture(ShutterCallback shutterCallback, PictureCallback pictureCallback);

    void setFlashTorchOn(boolean on);

    boolean isFlashTorchOn();

    void lockFocus();

    void unlockFocus();

    void setFocusArea(Rect focusRect, Rect meterRect);

    void setCameraBufferListener(CameraBufferListener listener);

    CameraParameters getCameraParameters();
}
