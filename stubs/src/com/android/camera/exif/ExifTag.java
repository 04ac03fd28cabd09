package com.android.camera.exif;

/**
 * Stands in for the camera app's EXIF library tag (com.android.camera.exif), with the members
 * called: one tag's value as read.
 */
public class ExifTag {

    private final String value;

    ExifTag(String value) {
        this.value = value;
    }

    public String getValueAsString() {
        return value;
    }
}
