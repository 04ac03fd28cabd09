package com.taldarex.seene.host.ndk;

import com.taldarex.seene.ndk.filter.ChainFilter;
import com.taldarex.seene.ndk.filter.Filter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native chain filter: it keeps the filters added to it, in order.
 */
@Implements(value = ChainFilter.class, isInAndroidSdk = false)
public class ShadowChainFilter extends ShadowFilter {

    private final List<Filter> filters = new ArrayList<>();

    @Implementation
    protected static ChainFilter create() {
        return ReflectionHelpers.callConstructor(ChainFilter.class);
    }

    @Implementation
    protected void addFilter(Filter filter) {
        filters.add(filter);
    }

    @Implementation
    protected void clearFilters() {
        filters.clear();
    }

    public List<Filter> getFilters() {
        return filters;
    }
}
