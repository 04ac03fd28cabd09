/*
 * A serializable pair of a hashtag name and its shared-scene count, with chained setters. equals,
 * hashCode and toString all use both fields, so the count is part of the object's identity.
 */
package com.taldarex.seene.api;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents a {@code hashtag} and the number of shared scenes carrying it.
 * 
 */
public class Hashtag implements Serializable {

    /**
     * Fixed stream version id; changing it breaks deserialization of existing serialized hashtags.
     */
    private static final long serialVersionUID = 6425449152617773705L;

    private String name;
    /**
     * Integer wrapper, so the count can be null when unknown.
     */
    private Integer sharedScenesCount;

    public String getName() {
        return this.name;
    }

    public Hashtag setName(String name) {
        this.name = name;
        return this;
    }

    public Integer getSharedScenesCount() {
        return this.sharedScenesCount;
    }

    public Hashtag setSharedScenesCount(Integer sharedScenesCount) {
        this.sharedScenesCount = sharedScenesCount;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Hashtag rhs = (Hashtag) obj;
                // Both fields must match: the same name with counts 3 and 4 gives two unequal
                // objects, so a set keyed on Hashtag can hold one tag twice.
                result = new EqualsBuilder()
                        .append(this.name, rhs.name)
                        .append(this.sharedScenesCount, rhs.sharedScenesCount)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal hashtags hash alike; a count change alters
        // the hash of an object already stored in a hashed collection.
        return new HashCodeBuilder()
                .append(this.name)
                .append(this.sharedScenesCount)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("name", this.name)
                .append("sharedScenesCount", this.sharedScenesCount)
                .toString();
    }
}
