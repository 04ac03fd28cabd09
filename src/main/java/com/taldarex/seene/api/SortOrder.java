/*
 * Two sort directions whose Gson form and toString both give the lowercase word, oldest or newest.
 */
package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

public enum SortOrder {
    @SerializedName("oldest") OLDEST("oldest"),
    @SerializedName("newest") NEWEST("newest");

    public final String value;

    private SortOrder(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
