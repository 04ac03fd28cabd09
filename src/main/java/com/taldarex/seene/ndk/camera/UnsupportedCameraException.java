/*
 * CameraException for hardware lacking a back camera or a preview or picture size with the
 * required aspect.
 */
package com.taldarex.seene.ndk.camera;

public class UnsupportedCameraException extends CameraException {
    private static final long serialVersionUID = 3177028907942792729L;

    public UnsupportedCameraException() {
    }

    public UnsupportedCameraException(String detailMessage) {
        super(detailMessage);
    }
}
