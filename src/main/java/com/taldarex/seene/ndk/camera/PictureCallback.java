/*
 * Receives captured picture bytes; DefaultCameraService skips the call when the data is null.
 */
package com.taldarex.seene.ndk.camera;

public interface PictureCallback {
    void onPictureData(byte[] pictureData);
}
