package com.taldarex.seene.ndk;

/**
 * Base giving NativeViewer and other subclasses a protected long handle field.
 */
public class WrappedNativeObject {
    protected long handle;
}
