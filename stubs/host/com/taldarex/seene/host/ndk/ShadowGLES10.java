package com.taldarex.seene.host.ndk;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the GL driver's extension list: the renderer stand-in offers float textures, which
 * the viewer's depth filter needs.
 */
@Implements(GLES10.class)
public class ShadowGLES10 {

    @Implementation
    protected static String glGetString(int name) {
        // Any other name, such as GL_VERSION or GL_VENDOR, gives an empty string here, where a GL
        // driver returns its own string.
        return name == GLES10.GL_EXTENSIONS ? "GL_OES_texture_float" : "";
    }
}
