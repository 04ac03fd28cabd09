/*
 * Native filter base whose intensity and selected depth are read and written only through native
 * methods.
 */
package com.taldarex.seene.ndk.filter;

public class DepthBasedFilter extends Filter {

    public native float getIntensity();

    public native float getSelectedDepth();

    public native void setIntensity(float blur);

    public native void setSelectedDepth(float depth);

}
