/*
 * Native-backed filter created from a width, a height and a lookup-table byte array.
 */
package com.taldarex.seene.ndk.filter;

public class ColorLookupFilter extends Filter {

    private ColorLookupFilter() {
    }

    public static native ColorLookupFilter create(int width, int height, byte[] lookupTable);

}
