package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.BlendFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native BlendFilter: it keeps the image it was made from (its size and RGBA
 * bytes).
 */
@Implements(value = BlendFilter.class, isInAndroidSdk = false)
public class ShadowBlendFilter extends ShadowFilter {

    private int width;
    private int height;
    private byte[] image;

    @Implementation
    protected static BlendFilter create(int width, int height, byte[] image) {
        BlendFilter filter = ReflectionHelpers.callConstructor(BlendFilter.class);
        ShadowBlendFilter shadow = Shadow.extract(filter);
        shadow.width = width;
        shadow.height = height;
        shadow.image = image;
        return filter;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getImage() {
        return image;
    }
}
