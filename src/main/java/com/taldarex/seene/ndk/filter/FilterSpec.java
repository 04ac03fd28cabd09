/*
 * Holds the settings of one filter part as a plain mutable bean: the setters return nothing and
 * store values unchecked, and every field except the depth point starts at Java's default.
 */
package com.taldarex.seene.ndk.filter;

import android.graphics.Bitmap;

/**
 * The settings of one filter part, read from a FilterSeene style by FilterResourceLoader; the
 * viewer builds a native filter from it. Type 0 colour lookup, 1 blend, 2 vignette, 3 depth of
 * field. The depth point is normalized and starts at the centre.
 */
public class FilterSpec {

    /**
     * Any int is accepted; nothing here restricts the type to the four listed values.
     */
    private int type;
    private int color;
    /**
     * start and end are stored as given, with no ordering enforced between them.
     */
    private float start;
    private float end;
    /**
     * The drawable is referred to by its id, with its full size and a separate preview size kept
     * alongside.
     */
    private int drawableId;
    private int drawableWidth;
    private int drawableHeight;
    private int drawablePreviewWidth;
    private int drawablePreviewHeight;
    private float intensity;
    private float depth;
    /**
     * Initialized here, unlike the other fields, so a spec that never sets a point keeps 0.5 on
     * each axis.
     */
    private float depthPointX = 0.5f;
    private float depthPointY = 0.5f;
    /**
     * Holds a reference only: setBitmap neither copies the bitmap nor recycles one it replaces.
     */
    private Bitmap bitmap;

    public int getType() {
        return type;
    }

    /**
     * Like every setter here it returns void, so settings are made in separate statements rather
     * than chained.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    public void setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
    }

    public int getDrawablePreviewWidth() {
        return drawablePreviewWidth;
    }

    public void setDrawablePreviewWidth(int drawablePreviewWidth) {
        this.drawablePreviewWidth = drawablePreviewWidth;
    }

    public int getDrawablePreviewHeight() {
        return drawablePreviewHeight;
    }

    public void setDrawablePreviewHeight(int drawablePreviewHeight) {
        this.drawablePreviewHeight = drawablePreviewHeight;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public float getDepth() {
        return depth;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public float getDepthPointX() {
        return depthPointX;
    }

    /**
     * There is no clamping: values outside 0 to 1 are stored as given.
     */
    public void setDepthPointX(float depthPointX) {
        this.depthPointX = depthPointX;
    }

    public float getDepthPointY() {
        return depthPointY;
    }

    public void setDepthPointY(float depthPointY) {
        this.depthPointY = depthPointY;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
