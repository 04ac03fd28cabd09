/*
 * Closes the camera service on an AsyncTask background thread and reports whether the preview
 * ended up stopped.
 */
package com.taldarex.seene.ndk.camera;

import android.os.AsyncTask;

public class CameraCloseTask extends AsyncTask<Void, Void, Boolean> {
    private final CameraService cameraService;

    private Exception exception;

    public CameraCloseTask(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            cameraService.closeCamera();
            // True only when closeCamera leaves the preview stopped; a thrown exception is kept
            // for getException and yields false.
            return !cameraService.isPreviewStarted();
        } catch (Exception e) {
            this.exception = e;
            return false;
        }
    }

    public Exception getException() {
        return exception;
    }
}
