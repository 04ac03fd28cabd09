/*
 * Checked error raised when the camera cannot be opened or configured; wraps either a message or a
 * cause.
 */
package com.taldarex.seene.ndk.camera;

public class CameraException extends Exception {
    private static final long serialVersionUID = -3017587522789595758L;

    public CameraException() {
    }

    public CameraException(String detailMessage) {
        super(detailMessage);
    }

    public CameraException(Exception exception) {
        super(exception);
    }
}
