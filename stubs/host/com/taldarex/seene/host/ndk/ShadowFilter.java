package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native side of the viewer's filters (libSeeneAndroidNative): each filter
 * keeps its settings on its shadow.
 */
@Implements(value = Filter.class, isInAndroidSdk = false)
public class ShadowFilter {

    private boolean destroyed;

    @Implementation
    protected void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
