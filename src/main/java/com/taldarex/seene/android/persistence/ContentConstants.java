/*
 * Groups the MIME types, file extensions, filename prefixes, JPEG quality and preview rotation
 * used for scene files. Fields of an interface are implicitly public, static and final.
 */
package com.taldarex.seene.android.persistence;

public interface ContentConstants {

    static final String TYPE_APPLICATION_BINARY = "application/octet-stream";
    /**
     * These wildcard types match any image or video subtype, unlike the exact types beside them.
     */
    static final String TYPE_IMAGE = "image/*";
    static final String TYPE_VIDEO = "video/*";
    static final String TYPE_VIDEO_MP4 = "video/mp4";
    static final String TYPE_IMAGE_JPEG = "image/jpeg";
    static final String TYPE_IMAGE_GIF = "image/gif";

    static final String EXTENSION_JPEG = "jpg";
    static final String EXTENSION_MP4 = "mp4";
    static final String EXTENSION_GIF = "gif";
    static final String EXTENSION_OEMODEL = "oemodel";

    static final String FILENAME_GALLERY = "Seene";

    static final String PREFIX_GALLERY_FILENAME = "seene";
    static final String PREFIX_OEMODEL_FILENAME = "scene";
    static final String PREFIX_PREVIEW_FILENAME = "preview";
    static final String PREFIX_TEXTURE_FILENAME = "poster";
    static final String PREFIX_ORIGINAL_FILENAME = "original";

    static final int COMPRESS_QUALITY_JPEG = 80;

    static final float ROTATION_TEXTURE_PREVIEW = 90.0f;
}
