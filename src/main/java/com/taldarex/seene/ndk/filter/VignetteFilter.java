/*
 * Native filter whose start, end and color are set through native calls. The color is passed as
 * three float channels.
 */
package com.taldarex.seene.ndk.filter;

public class VignetteFilter extends Filter {

    private VignetteFilter() {
    }

    public static native VignetteFilter create();

    public native void setStart(float start);

    public native void setEnd(float end);

    public native void setColor(float r, float g, float b);

}
