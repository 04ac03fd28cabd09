package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.DOFFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native depth-of-field filter's factory.
 */
@Implements(value = DOFFilter.class, isInAndroidSdk = false)
public class ShadowDOFFilter extends ShadowDepthBasedFilter {

    @Implementation
    protected static DOFFilter create() {
        return ReflectionHelpers.callConstructor(DOFFilter.class);
    }
}
