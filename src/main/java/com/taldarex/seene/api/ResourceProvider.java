package com.taldarex.seene.api;

import java.util.List;

/**
 * Resource provider.
 * 
 * @param <V> The enclosed resource type.
 */
public interface ResourceProvider<V> {

    /**
     * The list of enclosed resources of type V.
     */
    List<V> getResources();
}
