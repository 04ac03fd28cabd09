package com.google.vrtoolkit.cardboard;

/**
 * Stands in for the Cardboard SDK's head transform (com.google.vrtoolkit.cardboard): the head's
 * view matrix for the frame.
 */
public class HeadTransform {

    private final float[] headView;

    HeadTransform(float[] headView) {
        this.headView = headView.clone();
    }

    public void getHeadView(float[] headView, int offset) {
        System.arraycopy(this.headView, 0, headView, offset, 16);
    }
}
