package com.google.android.apps.refocus.image;

import android.graphics.Bitmap;

/**
 * Stands in for the refocus library's depth map (com.google.android.apps.refocus.image): an
 * 8-bit depth image (in its red channel) and the transform its values follow.
 */
public class Depthmap {

    private final Bitmap bitmap;
    private final DepthTransform transform;

    public Depthmap(Bitmap bitmap, DepthTransform transform) {
        this.bitmap = bitmap;
        this.transform = transform;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public DepthTransform getTransform() {
        return transform;
    }
}
