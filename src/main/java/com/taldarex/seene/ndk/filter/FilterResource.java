/*
 * Describes a filter preset: an id, a display name, a code and the resource ids of its filter
 * styles. The preview flag is the only mutable field, and the loader uses it to choose which
 * bitmap size to decode.
 */
package com.taldarex.seene.ndk.filter;

import java.util.Arrays;

public final class FilterResource {

    private final Object id;
    private final String name;
    private final String code;
    private final int[] filterResIds;
    private boolean preview;

    public FilterResource(Object id, String name, String code, int[] filterIds) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.filterResIds = filterIds;
    }

    public Object getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the stored array itself, not a copy. It is null when the preset array listed no
     * filter entries.
     */
    public int[] getFilterResIds() {
        return filterResIds;
    }

    public boolean isPreview() {
        return preview;
    }

    public void setPreview(boolean preview) {
        this.preview = preview;
    }

    @Override
    public String toString() {
        return "FilterResource{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", filterResIds=" + Arrays.toString(filterResIds) +
                ", preview=" + preview +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilterResource)) {
            return false;
        }

        FilterResource that = (FilterResource) o;

        // The code field is left out of equality. Both id and name must be non-null here, or this
        // call throws.
        return (preview == that.preview)
                && Arrays.equals(filterResIds, that.filterResIds)
                && id.equals(that.id)
                && name.equals(that.name);

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so the two stay consistent. id and
        // name must be non-null here too.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + Arrays.hashCode(filterResIds);
        result = 31 * result + (preview ? 1 : 0);
        return result;
    }
}
