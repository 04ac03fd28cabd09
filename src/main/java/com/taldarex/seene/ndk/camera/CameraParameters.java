/*
 * Immutable snapshot of the active camera setup: preview and picture sizes in pixels, field of
 * view, sensor orientation and whether the camera faces back. DefaultCameraService builds a new
 * one on each request, and only while its preview runs.
 */
package com.taldarex.seene.ndk.camera;

public final class CameraParameters {
    private final int previewWidth;
    private final int previewHeight;
    private final int pictureWidth;
    private final int pictureHeight;
    /**
     * Horizontal view angle in degrees; DefaultCameraService supplies 60 when the reported angle
     * falls outside 40 to 90.
     */
    private final float fov;
    /**
     * Sensor mounting orientation in degrees from the camera info, not the current display
     * rotation.
     */
    private final int orientation;
    private final boolean facingBack;

    public CameraParameters(int previewWidth, int previewHeight, int pictureWidth, int pictureHeight,
            float fov, int orientation, boolean facingBack) {
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.pictureWidth = pictureWidth;
        this.pictureHeight = pictureHeight;
        this.fov = fov;
        this.orientation = orientation;
        this.facingBack = facingBack;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public float getFov() {
        return fov;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isFacingBack() {
        return facingBack;
    }

    @Override
    public String toString() {
        return "CameraParameters{" +
                "previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", pictureWidth=" + pictureWidth +
                ", pictureHeight=" + pictureHeight +
                ", fov=" + fov +
                ", orientation=" + orientation +
                ", facingBack=" + facingBack +
                '}';
    }
}
