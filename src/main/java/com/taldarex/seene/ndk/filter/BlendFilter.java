/*
 * Native-backed filter created from a width, a height and an alpha matte byte array.
 */
package com.taldarex.seene.ndk.filter;

public class BlendFilter extends Filter {

    private BlendFilter() {
    }

    public static native BlendFilter create(int width, int height, byte[] blendAlphaMatte);

}
