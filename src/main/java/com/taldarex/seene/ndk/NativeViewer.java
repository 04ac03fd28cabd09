/*
 * Native-backed viewer object that loads, renders, rotates, scales and filters an OeModel, every
 * operation implemented in native code. The static block loads both libraries and then runs
 * nativeInit once per class load.
 */
package com.taldarex.seene.ndk;

import android.graphics.Bitmap;

import com.taldarex.seene.ndk.filter.DepthBasedFilter;
import com.taldarex.seene.ndk.filter.Filter;

public final class NativeViewer extends WrappedNativeObject {

    static {
        System.loadLibrary("TaldaRex");
        System.loadLibrary("SeeneAndroidNative");
        // Runs after both loads, because calling a native method before its library is loaded
        // throws UnsatisfiedLinkError.
        nativeInit();
    }

    /**
     * Private, so instances come only from the native create method.
     */
    private NativeViewer() {
    }

    private native static void nativeInit();

    public native static NativeViewer create(int width, int height);

    public native void update();

    public native void render();

    public native void renderVR(float[] modelMatrix, float[] projectionMatrix);

    public native void loadModel(OeModel model);

    public native void scale(float scale, float focusX, float focusY, int action);

    public native void rotate(float x, float y, float z, float w, boolean absolute);

    public native void touch(float x, float y, int action);

    public native void setEditMode(boolean editMode);

    public native void destroy();

    public native void setFilter(Filter filter);

    public native void previewFilter(Filter filter, Bitmap bitmap);

    public native void clearFilter();

    public native void setDepthFilterDepthWithPoint(float x, float y);

    public native void setDepthFilterIntensity(float intensity);

    public native void setDepthFilter(DepthBasedFilter depthFilter);

    public native void clearDepthFilter();

    public native void setEffectPreset(int index);

    public native Bitmap getFilteredImage();
}
