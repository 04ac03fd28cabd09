package com.taldarex.seene.host.ndk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.taldarex.seene.ndk.DepthMap;
import com.taldarex.seene.ndk.NativeViewer;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.Texture;
import com.taldarex.seene.ndk.filter.DepthBasedFilter;
import com.taldarex.seene.ndk.filter.Filter;
import com.taldarex.seene.ndk.util.BitmapUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for the native 3D viewer behind NativeViewer: it draws nothing, but keeps the model
 * it was given, its filter, depth filter and their settings, and hands out the model's texture as
 * the filtered image.
 */
@Implements(value = NativeViewer.class, isInAndroidSdk = false)
public class ShadowNativeViewer {

    private int width;
    private int height;
    private OeModel model;
    private Filter filter;
    private DepthBasedFilter depthFilter;
    private boolean editMode;
    private int effectPreset;
    private final float[][] eyeViews = new float[2][];
    private int stereoRenders;
    private float[] rotation;
    private float[] touch;

    /**
     * The stand-in behind a model view (a ModelView or a Cardboard view), or null while its GL
     * thread has not made the native viewer yet.
     */
    public static ShadowNativeViewer of(Object modelView) {
        Object viewer = ReflectionHelpers.getField(ReflectionHelpers.getField(modelView, "oeModelViewer"), "nativeViewer");
        return viewer != null ? Shadow.<ShadowNativeViewer>extract(viewer) : null;
    }

    @Implementation
    protected static NativeViewer create(int width, int height) {
        NativeViewer viewer = ReflectionHelpers.callConstructor(NativeViewer.class);
        ShadowNativeViewer shadow = Shadow.extract(viewer);
        shadow.width = width;
        shadow.height = height;
        return viewer;
    }

    @Implementation
    protected void loadModel(OeModel model) {
        this.model = model;
    }

    @Implementation
    protected void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Implementation
    protected void setEffectPreset(int index) {
        this.effectPreset = index;
    }

    @Implementation
    protected void setFilter(Filter filter) {
        this.filter = filter;
    }

    @Implementation
    protected void clearFilter() {
        filter = null;
    }

    @Implementation
    protected void setDepthFilter(DepthBasedFilter depthFilter) {
        this.depthFilter = depthFilter;
    }

    @Implementation
    protected void clearDepthFilter() {
        depthFilter = null;
    }

    @Implementation
    protected void setDepthFilterIntensity(float intensity) {
        if (depthFilter != null) {
            depthFilter.setIntensity(intensity);
        }
    }

    /**
     * Selects the model's depth at the normalized point. The depth map holds either a byte a pixel
     * (the file format: 0x00 is its min depth, 0xff its max depth) or a little-endian float a pixel
     * (as imported photos and the capture stand-in give it).
     */
    @Implementation
    protected void setDepthFilterDepthWithPoint(float x, float y) {
        DepthMap depthMap = model != null ? model.getDepthMap() : null;
        if (depthFilter != null && depthMap != null) {
            int w = depthMap.getDepthmapWidth();
            int h = depthMap.getDepthmapHeight();
            int px = Math.max(0, Math.min(w - 1, (int) (x * w)));
            int py = Math.max(0, Math.min(h - 1, (int) (y * h)));
            byte[] data = depthMap.getDepthmapData();
            if (data.length < w * h * 4) {
                float min = ReflectionHelpers.<Float>getField(depthMap, "minDepth");
                float max = ReflectionHelpers.<Float>getField(depthMap, "maxDepth");
                depthFilter.setSelectedDepth(min + (data[py * w + px] & 0xff) / 255f * (max - min));
            } else {
                depthFilter.setSelectedDepth(ByteBuffer.wrap(data)
                        .order(ByteOrder.LITTLE_ENDIAN).getFloat((py * w + px) * 4));
            }
        }
    }

    @Implementation
    protected Bitmap getFilteredImage() {
        if (model == null || model.getTexture() == null) {
            return null;
        }
        Texture texture = model.getTexture();
        return BitmapUtils.fromByteArray(texture.toByteArray(), texture.getWidth(), texture.getHeight());
    }

    /**
     * Draws the model's texture into the preview bitmap.
     */
    @Implementation
    protected void previewFilter(Filter filter, Bitmap bitmap) {
        Bitmap image = getFilteredImage();
        if (image != null) {
            new Canvas(bitmap).drawBitmap(image, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
    }

    /**
     * Keeps the view matrices of the last stereo frame's two eyes (left, then right).
     */
    @Implementation
    protected synchronized void renderVR(float[] modelview, float[] projection) {
        eyeViews[stereoRenders++ % 2] = modelview.clone();
    }

    /**
     * Keeps the last rotation (a quaternion's x, y, z, w) and the last touch (x, y, action).
     */
    @Implementation
    protected synchronized void rotate(float x, float y, float z, float w, boolean absolute) {
        rotation = new float[] {x, y, z, w};
    }

    @Implementation
    protected synchronized void touch(float x, float y, int action) {
        touch = new float[] {x, y, action};
    }

    @Implementation
    protected void destroy() {
        model = null;
        filter = null;
        depthFilter = null;
    }

    public OeModel getModel() {
        return model;
    }

    public Filter getFilter() {
        return filter;
    }

    public DepthBasedFilter getDepthFilter() {
        return depthFilter;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public synchronized float[][] getEyeViews() {
        return eyeViews.clone();
    }

    public synchronized float[] getRotation() {
        return rotation;
    }

    public synchronized float[] getTouch() {
        return touch;
    }

    public int getEffectPreset() {
        return effectPreset;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
