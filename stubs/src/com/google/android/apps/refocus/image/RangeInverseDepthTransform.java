package com.google.android.apps.refocus.image;

/**
 * Stands in for the refocus library's RangeInverse depth transform
 * (com.google.android.apps.refocus.image): GDepth's RangeInverse format, which spends more of the
 * 8-bit range on near depths.
 */
public class RangeInverseDepthTransform implements DepthTransform {

    private final float near;
    private final float far;

    public RangeInverseDepthTransform(float near, float far) {
        this.near = near;
        this.far = far;
    }

    @Override
    public int quantize(float depth) {
        float normalized = far * (depth - near) / (depth * (far - near));
        return Math.max(0, Math.min(255, Math.round(normalized * 255)));
    }

    @Override
    public float reconstruct(int value) {
        float normalized = value / 255f;
        return far * near / (far - normalized * (far - near));
    }

    @Override
    public String getFormat() {
        return "RangeInverse";
    }

    @Override
    public float getNear() {
        return near;
    }

    @Override
    public float getFar() {
        return far;
    }
}
