/*
 * Notified at the shutter moment of a takePicture call, if one is supplied.
 */
package com.taldarex.seene.ndk.camera;

public interface ShutterCallback {
    void onShutter();
}
