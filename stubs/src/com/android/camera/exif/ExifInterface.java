package com.android.camera.exif;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Stands in for the camera app's EXIF library (com.android.camera.exif), with the members called:
 * the reading is handed to the framework's android.media.ExifInterface.
 */
public class ExifInterface {

    /**
     * A String tag name here; in the camera library, tags are int ids.
     */
    public static final String TAG_DATE_TIME_ORIGINAL = android.media.ExifInterface.TAG_DATETIME_ORIGINAL;

    private android.media.ExifInterface exif;

    public void readExif(byte[] jpegData) throws IOException {
        exif = new android.media.ExifInterface(new ByteArrayInputStream(jpegData));
    }

    /**
     * The tag read, or null when the image does not carry it.
     */
    public ExifTag getTag(String tag) {
        String value = exif != null ? exif.getAttribute(tag) : null;
        return value != null ? new ExifTag(value) : null;
    }
}
