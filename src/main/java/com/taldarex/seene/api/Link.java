/*
 * Holds one link as a mutable value object whose setters return the link itself, so a link is
 * built by chaining them. Equality, hashing and the text form all read the same four fields, so
 * two links with the same type, location, length and target are equal, hash alike and print alike.
 */
package com.taldarex.seene.api;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A link inside the text of a resource: its type, the code point where it starts, its length and
 * the target it opens.
 */
public class Link implements Serializable {

    /**
     * Links are stored serialized in the database, so keep this unchanged.
     */
    private static final long serialVersionUID = -1497337522393640718L;

    /**
     * Either object field may be null, and the two int fields read 0 until set.
     */
    private LinkType type;
    private int location;
    private int length;
    private String target;

    public LinkType getType() {
        return type;
    }

    public Link setType(LinkType type) {
        this.type = type;
        return this;
    }

    public int getLocation() {
        return location;
    }

    public Link setLocation(int location) {
        this.location = location;
        return this;
    }

    public int getLength() {
        return length;
    }

    public Link setLength(int length) {
        this.length = length;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public Link setTarget(String target) {
        this.target = target;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            // The same instance is equal at once; otherwise only an object of exactly this class
            // qualifies, so a subclass instance never equals a plain Link.
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Link rhs = (Link) obj;
                // EqualsBuilder compares the type and target with null-safe equals and the two
                // ints by value.
                result = new EqualsBuilder()
                        .append(this.type, rhs.type)
                        .append(this.location, rhs.location)
                        .append(this.length, rhs.length)
                        .append(this.target, rhs.target)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Appends the fields in the order equals compares them, so equal links always get the same
        // hash.
        return new HashCodeBuilder()
                .append(this.type)
                .append(this.location)
                .append(this.length)
                .append(this.target)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("type", this.type)
                .append("location", this.location)
                .append("length", this.length)
                .append("target", this.target)
                .toString();
    }
}
