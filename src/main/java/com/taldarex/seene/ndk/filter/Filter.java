/*
 * Base for the native filters. The first use of this class loads the native library and runs
 * native setup once, before any filter method is called.
 */
package com.taldarex.seene.ndk.filter;

import com.taldarex.seene.ndk.WrappedNativeObject;

public class Filter extends WrappedNativeObject {

    private static native void nativeInit();

    static {
        System.loadLibrary("SeeneAndroidNative");
        nativeInit();
    }


    public native void destroy();

}
