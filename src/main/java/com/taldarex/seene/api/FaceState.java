package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates {@link Face} states.
 * 
 */
public enum FaceState {

    /**
     * {@code pending}
     */
    @SerializedName("pending")
    PENDING("pending"),

    /**
     * {@code ready}
     */
    @SerializedName("ready")
    READY("ready");

    // Members.

    public final String value;

    // Constructor.

    private FaceState(String value) {
        this.value = value;
    }

    // Public interface.

    @Override
    public String toString() {
        // Returns the wire string, for example "pending", rather than the constant name.
        return this.value;
    }
}
