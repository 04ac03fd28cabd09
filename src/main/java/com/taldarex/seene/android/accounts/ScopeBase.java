package com.taldarex.seene.android.accounts;

import com.google.inject.Key;
import com.google.inject.Provider;
import com.google.inject.Scope;

import java.util.Map;

/**
 * A Guice scope whose objects live in a map that the subclass picks for each lookup. An object is
 * made once per map and then handed out from it; seeded keys must already be in the map.
 */
public abstract class ScopeBase implements Scope {

    /**
     * Throws on get, so Guice never makes a seeded key's object: the scope must have put it in the
     * map first.
     */
    private static final Provider<Object> SEEDED_KEY_PROVIDER = new Provider<Object>() {
        @Override
        public Object get() {
            throw new IllegalStateException("If you got here then it means that your code asked "
                    + "for a scoped object which should have been explicitly seeded in this scope");
        }
    };

    /**
     * The provider of a key whose value is put in the scope's map by the scope itself.
     */
    @SuppressWarnings("unchecked")
    public static <T> Provider<T> seededKeyProvider() {
        // The unchecked cast is harmless because get() never returns.
        return (Provider<T>) SEEDED_KEY_PROVIDER;
    }

    @Override
    public <T> Provider<T> scope(final Key<T> key, final Provider<T> unscoped) {
        return new Provider<T>() {
            @Override
            public T get() {
                // The map is chosen anew on each lookup, so the same key can have a different
                // object in each map.
                Map<Key<?>, Object> scopedObjects = getScopedObjectMap(key);
                @SuppressWarnings("unchecked")
                T current = (T) scopedObjects.get(key);
                if (current == null) {
                    current = unscoped.get();
                    // The maps may not hold null, so a null object is made again next time.
                    if (current != null) {
                        scopedObjects.put(key, current);
                    }
                }
                return current;
            }
        };
    }

    /**
     * The map that holds this scope's objects for the current lookup.
     */
    protected abstract <T> Map<Key<?>, Object> getScopedObjectMap(Key<T> key);

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
