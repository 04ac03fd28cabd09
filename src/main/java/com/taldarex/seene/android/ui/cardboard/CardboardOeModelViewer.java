/*
 * Adapts DefaultOeModelViewer to Cardboard's StereoRenderer callbacks. Each frame first advances
 * state through update, then renders once per eye with that eye's view and projection matrices.
 * Renderer shutdown destroys the viewer. Size changes go to the inherited three-argument
 * onSurfaceChanged with a null GL handle.
 */
package com.taldarex.seene.android.ui.cardboard;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;
import com.taldarex.seene.ndk.DefaultOeModelViewer;
import com.taldarex.seene.ndk.EventQueue;

import javax.microedition.khronos.egl.EGLConfig;

public class CardboardOeModelViewer extends DefaultOeModelViewer implements CardboardView.StereoRenderer {

    public CardboardOeModelViewer(EventQueue eventQueue) {
        super(eventQueue);
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        update();
    }

    @Override
    public void onDrawEye(Eye eye) {
        // Near and far clip planes are 0.01 and 100, so geometry outside that depth range is not
        // drawn.
        renderVR(eye.getEyeView(), eye.getPerspective(0.01f, 100f));
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
        // NOP
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        // Forward to the GL renderer variant without a GL handle
        onSurfaceChanged(null, width, height);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        // NOP
    }

    @Override
    public void onRendererShutdown() {
        destroy();
    }
}
