/*
 * Receives raw preview frame bytes; NONE is a shared listener that ignores every frame.
 */
package com.taldarex.seene.ndk.camera;

public interface CameraBufferListener {
    void onCameraBuffer(byte[] cameraBuffer);

    public static final CameraBufferListener NONE = new CameraBufferListener() {
        @Override
        public void onCameraBuffer(byte[] cameraBuffer) {
            // Do nothing.
        }
    };
}
