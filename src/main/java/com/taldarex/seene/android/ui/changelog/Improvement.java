package com.taldarex.seene.android.ui.changelog;

import android.content.Context;

/**
 * An improvement or fix of a version: a title and an HTML description.
 */
public class Improvement {

    private final String title;
    private final String description;

    private Improvement(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Both strings are resolved once, in the context's current configuration, and do not follow
     * later changes.
     */
    public static Improvement from(Context context, int titleResId, int descriptionResId) {
        return new Improvement(context.getString(titleResId), context.getString(descriptionResId));
    }

    public String getDescription() {
        return description;
    }
}
