/*
 * Shared constants: GL ES client version 2, a preferred 4:3 camera aspect, and JPEG format at
 * quality 80 for compressed images.
 */
package com.taldarex.seene.ndk;

import android.graphics.Bitmap;

/**
 * APIs scoped constants.
 */
public final class Constants {

    public static final int EGL_CONTEXT_CLIENT_VERSION = 2;
    public static final float PREFERRED_CAMERA_ASPECT = 4f / 3f;
    public static final Bitmap.CompressFormat IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    public static final int JPEG_IMAGE_QUALITY = 80;

}
