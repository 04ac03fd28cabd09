package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.VignetteFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native vignette filter: it keeps its start, end and colour.
 */
@Implements(value = VignetteFilter.class, isInAndroidSdk = false)
public class ShadowVignetteFilter extends ShadowFilter {

    private float start;
    private float end;
    private float[] color = new float[3];

    @Implementation
    protected static VignetteFilter create() {
        return ReflectionHelpers.callConstructor(VignetteFilter.class);
    }

    @Implementation
    protected void setStart(float start) {
        this.start = start;
    }

    @Implementation
    protected void setEnd(float end) {
        this.end = end;
    }

    @Implementation
    protected void setColor(float r, float g, float b) {
        color = new float[]{r, g, b};
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    public float[] getColor() {
        return color;
    }
}
