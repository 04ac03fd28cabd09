package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.DepthBasedFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native depth filter settings: intensity and selected depth.
 */
@Implements(value = DepthBasedFilter.class, isInAndroidSdk = false)
public class ShadowDepthBasedFilter extends ShadowFilter {

    private float intensity;
    private float selectedDepth;

    @Implementation
    protected float getIntensity() {
        return intensity;
    }

    @Implementation
    protected void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Implementation
    protected float getSelectedDepth() {
        return selectedDepth;
    }

    @Implementation
    protected void setSelectedDepth(float depth) {
        this.selectedDepth = depth;
    }
}
