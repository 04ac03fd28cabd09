/*
 * Lazily creates and then keeps one process-wide DefaultCameraService; the aspect argument only
 * matters on the first call, and later calls return the existing instance unchanged.
 */
package com.taldarex.seene.ndk.camera;

import android.content.Context;

import com.taldarex.seene.ndk.Constants;

public final class CameraServices {
    private static CameraService cameraServiceInstance;

    public static CameraService getInstance(Context context) {
        return getInstance(context, Constants.PREFERRED_CAMERA_ASPECT);
    }

    public static CameraService getInstance(Context context, float aspect) {
        if (cameraServiceInstance == null) {
            cameraServiceInstance = new DefaultCameraService(context, aspect);
        }
        return cameraServiceInstance;
    }

    private CameraServices() {
        // Utility.
    }
}
