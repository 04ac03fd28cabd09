/*
 * Immutable value object carrying the frame width and height, field of view and rotation used to
 * start or build a model, with areValid reporting whether they are usable.
 */
package com.taldarex.seene.ndk;

/**
 * Basic parameters required for starting/building an OE model: frame size, field of view and rotation.
 */
public final class CaptureParameters {
    private final int width;
    private final int height;
    private final float fov;
    private final int rotation;

    public CaptureParameters(int width, int height, float fov, int rotation) {
        this.width = width;
        this.height = height;
        this.fov = fov;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getFov() {
        return fov;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Width, height and fov must be strictly positive, while rotation passes at any value except
     * -1. For example, (640, 480, 60f, 0) is valid but (640, 480, 60f, -1) is not.
     */
    public boolean areValid() {
        return width > 0 && height > 0 && fov > 0f && rotation != -1;
    }

    @Override
    public String toString() {
        return "CaptureParameters{" +
                "width=" + width +
                ", height=" + height +
                ", fov=" + fov +
                ", rotation=" + rotation +
                '}';
    }

}
