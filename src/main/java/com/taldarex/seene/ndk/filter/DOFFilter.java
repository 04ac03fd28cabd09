/*
 * Depth-based native filter created with no arguments; its intensity and selected depth are set
 * through its parent's methods.
 */
package com.taldarex.seene.ndk.filter;

public class DOFFilter extends DepthBasedFilter {

    private DOFFilter() {
    }

    public static native DOFFilter create();

}
