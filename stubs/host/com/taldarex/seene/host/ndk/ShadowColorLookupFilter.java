package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.ColorLookupFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for the native ColorLookupFilter: it keeps the image it was made from (its size and RGBA
 * bytes).
 */
@Implements(value = ColorLookupFilter.class, isInAndroidSdk = false)
public class ShadowColorLookupFilter extends ShadowFilter {

    private int width;
    private int height;
    private byte[] image;

    @Implementation
    protected static ColorLookupFilter create(int width, int height, byte[] image) {
        ColorLookupFilter filter = ReflectionHelpers.callConstructor(ColorLookupFilter.class);
        ShadowColorLookupFilter shadow = Shadow.extract(filter);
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
