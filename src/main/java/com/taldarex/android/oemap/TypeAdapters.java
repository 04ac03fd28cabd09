package com.taldarex.android.oemap;

import com.google.common.reflect.TypeToken;

/**
 * Factories for type adapters.
 */
public final class TypeAdapters {

    /**
     * A factory that answers exactly the given type with the given adapter, and no other type.
     */
    public static <TT> TypeAdapterFactory newFactory(final TypeToken<TT> type,
                                                     final TypeAdapter<TT> typeAdapter) {
        return new TypeAdapterFactory() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> TypeAdapter<T> create(OeMap oeMap, TypeToken<T> typeToken) {
                // TypeToken equality compares the full generic type, so a token for List<String>
                // does not match List<Integer>. The cast holds because both types are equal.
                return typeToken.equals(type) ? (TypeAdapter<T>) typeAdapter : null;
            }
        };
    }

    private TypeAdapters() {
    }
}
