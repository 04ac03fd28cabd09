/*
 * Opens the camera and starts its preview on an AsyncTask background thread, returning whether the
 * preview is running; a thrown exception is stored for getException.
 */
package com.taldarex.seene.ndk.camera;

import android.os.AsyncTask;

public class CameraOpenTask extends AsyncTask<Void, Void, Boolean> {
    private final CameraService cameraService;

    private Exception exception;

    public CameraOpenTask(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A preview that is already running skips reopening, which would otherwise open and
        // configure the camera again.
        if (cameraService.isPreviewStarted()) {
            return true;
        }
        try {
            if (cameraService.openCamera()) {
                cameraService.startPreview();
                return true;
            }
            return false;
        } catch (Exception e) {
            this.exception = e;
            return false;
        }
    }

    public Exception getException() {
        return exception;
    }
}
