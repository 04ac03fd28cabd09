package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates activity image styles.
 * 
 */
public enum ImageStyle {

    /**
     * {@code avatar}
     */
    @SerializedName("avatar")
    AVATAR("avatar"),

    /**
     * {@code none}
     */
    @SerializedName("none")
    NONE("none");

    // Members.

    public final String value;

    // Constructor.

    private ImageStyle(String value) {
        // Must stay identical to the annotated JSON name, since toString returns it.
        this.value = value;
    }

    // Public interface.

    @Override
    public String toString() {
        return this.value;
    }
}
