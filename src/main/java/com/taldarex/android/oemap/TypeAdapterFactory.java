package com.taldarex.android.oemap;

import com.google.common.reflect.TypeToken;

/**
 * Produces adapters on request; OeMap asks each factory in order until one answers.
 */
public interface TypeAdapterFactory {
    /**
     * Returns a type adapter for {@code type}, or null if this factory can't
     * handle {@code type}.
     */
    <T> TypeAdapter<T> create(OeMap oeMap, TypeToken<T> type);
}
