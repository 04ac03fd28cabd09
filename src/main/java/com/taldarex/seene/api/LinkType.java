/*
 * Enumerates the kinds of link, each constant carrying its wire string; @SerializedName makes Gson
 * use that same string, and toString returns it.
 */
package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

/**
 * Enumerates link types.
 * 
 */
public enum LinkType {

    @SerializedName("screen_name")
    SCREEN_NAME("screen_name"),

    @SerializedName("hashtag")
    HASHTAG("hashtag"),

    @SerializedName("url")
    URL("url");

    // Members.

    public final String value;

    // Constructor.

    private LinkType(String value) {
        // The stored value matches the SerializedName text, so toString and Gson's form agree;
        // changing one without the other makes them diverge.
        this.value = value;
    }

    // Public interface.

    @Override
    public String toString() {
        return this.value;
    }
}
