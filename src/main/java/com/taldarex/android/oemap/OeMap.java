/*
 * Maps objects to and from OeModel values through type adapters. A Builder wraps each registered
 * adapter in a factory keyed by a TypeToken, and create() hands a copy of that list to a new
 * OeMap. getAdapter asks the factories in registration order and caches the first adapter it finds
 * per TypeToken. The public toOeModel and fromOeModel look up an adapter this way and pass the
 * conversion to it, returning null for null input.
 */
package com.taldarex.android.oemap;

import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeToken;
import com.taldarex.seene.ndk.OeModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OeMap {

    private final List<TypeAdapterFactory> factories;
    /**
     * Synchronized so that concurrent getAdapter calls can read and fill it; entries come only
     * from factory results.
     */
    private final Map<TypeToken<?>, TypeAdapter<?>> typeTokenCache = Collections
            .synchronizedMap(new HashMap<TypeToken<?>, TypeAdapter<?>>());

    /**
     * Copies the caller's list, so later changes to that list do not change which factories this
     * instance asks.
     */
    OeMap(List<TypeAdapterFactory> typeAdapterFactories) {
        List<TypeAdapterFactory> factories = new ArrayList<>();
        factories.addAll(typeAdapterFactories);
        this.factories = Collections.unmodifiableList(factories);
    }

    /**
     * With no factories, getAdapter throws IllegalArgumentException for every type.
     */
    public OeMap() {
        this(Collections.<TypeAdapterFactory>emptyList());
    }

    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public <T> TypeAdapter<T> getAdapter(TypeToken<T> type) {
        TypeAdapter<?> cached = typeTokenCache.get(type);
        if (cached == null) {
            for (TypeAdapterFactory factory : factories) {
                TypeAdapter<T> candidate = factory.create(this, type);
                if (candidate != null) {
                    typeTokenCache.put(type, candidate);
                    cached = candidate;
                    break;
                }
            }
            // No factory accepted the type; nothing is cached, so a later call tries every factory
            // again.
            if (cached == null) {
                throw new IllegalArgumentException("OeMap cannot handle " + type);
            }
        }
        // The unchecked cast holds because each cache key is the TypeToken that its adapter was
        // created for.
        return (TypeAdapter<T>) cached;
    }

    public OeModel toOeModel(Object src) {
        // The adapter is chosen by the runtime class of src, not by the type the caller declared.
        return src == null ? null : toOeModel(src, src.getClass());
    }

    /**
     * Deserializes the specified OeModel into an object of the specified class, using the
     * adapter registered for that class.
     * 
     * @param oeModel the OeModel from which the object should be retrieved
     * @param classOfT The class of T
     * @return an object of type T from the OeModel. Returns {@code null} if {@code oeModel} is null.
     */
    public <T> T fromOeModel(OeModel oeModel, Class<T> classOfT) {
        Object object = oeModel == null ? null : fromOeModel(oeModel, (Type) classOfT);
        // Primitives.wrap lets primitive classes work, so int.class casts to Integer; cast passes
        // null through, so a null model returns null.
        return Primitives.wrap(classOfT).cast(object);
    }

    private OeModel toOeModel(Object src, Type typeOfSrc) {
        TypeAdapter<Object> adapter = getAdapter((TypeToken<Object>) TypeToken.of(typeOfSrc));
        return adapter.toOeModel(src);
    }

    private Object fromOeModel(OeModel oeModel, Type typeOfT) {
        TypeAdapter<?> adapter = getAdapter(TypeToken.of(typeOfT));
        return adapter.fromOeModel(oeModel);
    }

    public static final class Builder {
        private final List<TypeAdapterFactory> factories = new ArrayList<TypeAdapterFactory>();

        /**
         * Adapters registered earlier sit earlier in the factory list and win in getAdapter.
         */
        public Builder registerTypeAdapter(Type type, Object typeAdapter) {
            if (typeAdapter == null) {
                throw new IllegalArgumentException("typeAdapter cannot be null");
            }

            if (!(typeAdapter instanceof TypeAdapter)) {
                throw new IllegalArgumentException("typeAdapter must be an instance of TypeAdapter");
            }

            factories.add(TypeAdapters.newFactory(TypeToken.of(type), (TypeAdapter)typeAdapter));
            return this;
        }

        public OeMap create() {
            // Copying means that registrations made after create do not reach the returned OeMap.
            List<TypeAdapterFactory> factories = new ArrayList<TypeAdapterFactory>();
            factories.addAll(this.factories);
            return new OeMap(factories);
        }
    }
}
