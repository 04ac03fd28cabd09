package com.taldarex.seene.ndk;

/**
 * A cache that defines a simple API for storing and retrieving items by key.
 * 
 * @param <K> The type of cache keys.
 * @param <V> The type of cache values.
 */
public interface Cache<K, V> {
    /**
     * Current number of entries, never more than maxSize().
     */
    int size();

    int maxSize();

    /**
     * Returns the value that was stored under the key before, if there was one.
     */
    V put(K key, V value);

    V get(K key);

    V remove(K key);

    void clear();
}
