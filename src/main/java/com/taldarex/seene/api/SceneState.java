package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates the states of a scene.
 * 
 */
public enum SceneState {

    /**
     * The annotated names are the JSON values; the database keeps the constant names
     * (upper case), which DatabaseHelper compares against.
     */
    @SerializedName("capturing")
    CAPTURING("capturing"),

    @SerializedName("pending")
    PENDING("pending"),

    @SerializedName("ready")
    READY("ready");

    // Members.

    public final String value;

    // Constructor.

    private SceneState(String value) {
        // The lower-case JSON name. toString returns it, so use name() for the upper-case form.
        this.value = value;
    }

    // Public interface.

    @Override
    public String toString() {
        return this.value;
    }
}
