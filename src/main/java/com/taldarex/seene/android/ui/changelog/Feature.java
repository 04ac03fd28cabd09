/*
 * Immutable value holding a feature's title and description, resolved from resource ids through
 * the given Context when it is created, plus an optional image URI. The image URI is built from
 * the drawable's resource type and entry name rather than its numeric id.
 */
package com.taldarex.seene.android.ui.changelog;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * A new feature of a version: a title, an HTML description and, optionally, an image from the
 * app's drawables.
 */
public class Feature {

    private final String title;
    private final String description;
    private final Uri imageUri;

    private Feature(String title, String description, Uri imageUri) {
        this.title = title;
        this.description = description;
        this.imageUri = imageUri;
    }

    public static Feature from(Context context, int titleResId, int descriptionResId) {
        return new Feature(context.getString(titleResId), context.getString(descriptionResId), null);
    }

    public static Feature from(Context context, int titleResId, int descriptionResId,
            int imageResId) {
        Uri imageUri = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(context.getPackageName())
                .appendPath(context.getResources().getResourceTypeName(imageResId))
                .appendPath(context.getResources().getResourceEntryName(imageResId))
                .build();
        return new Feature(context.getString(titleResId), context.getString(descriptionResId),
                imageUri);
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null for features without an image.
     */
    public Uri getImageUri() {
        return imageUri;
    }
}
