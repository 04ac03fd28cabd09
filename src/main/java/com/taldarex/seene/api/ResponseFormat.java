package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates response format.
 * 
 */
public enum ResponseFormat {

    /**
     * {@code short}
     */
    @SerializedName("short")
    SHORT("short");

    // Members.

    public final String value;

    // Constructor.

    private ResponseFormat(String value) {
        // Must match the annotated JSON name "short", which toString returns.
        this.value = value;
    }

    // Public interface.

    @Override
    public String toString() {
        return this.value;
    }
}
