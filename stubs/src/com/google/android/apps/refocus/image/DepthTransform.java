package com.google.android.apps.refocus.image;

/**
 * Stands in for the refocus library's depth transform (com.google.android.apps.refocus.image):
 * maps a depth to its 8-bit value in a depth image and back, as named by GDepth:Format with
 * GDepth:Near and GDepth:Far.
 */
public interface DepthTransform {

    int quantize(float depth);

    float reconstruct(int value);

    /** The GDepth:Format name. */
    String getFormat();

    float getNear();

    float getFar();
}
