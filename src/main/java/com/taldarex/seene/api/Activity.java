/*
 * A mutable, serializable record of one activity entry: its id and key, a message, a list of
 * links, a left and a right image (each with a URL, an ImageStyle and a target), created and
 * updated dates, and an unread flag. Every setter stores its argument and returns this, so calls
 * can be chained. equals, hashCode and toString all use the same thirteen fields through the
 * commons-lang3 builders. getId satisfies IdProvider and getLinks satisfies LinksProvider.
 */
package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents an activity happening on Seene.
 */
public class Activity implements IdProvider, LinksProvider, Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized under the old value fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2891859039697305131L;

    private Long id;
    private String key;
    private String message;
    /**
     * Declared as the concrete ArrayList rather than List so the field's own type is Serializable;
     * it stays null until setLinks is called.
     */
    private ArrayList<Link> links;
    private String leftImageUrl;
    private ImageStyle leftImageStyle;
    private String leftImageTarget;
    private String rightImageUrl;
    private ImageStyle rightImageStyle;
    private String rightImageTarget;
    /**
     * Dates are kept by reference, so mutating a Date after passing it in also changes this object
     * and its hash code.
     */
    private Date createdAt;
    private Date updatedAt;
    /**
     * A Boolean wrapper, so "not set" (null) is distinct from false.
     */
    private Boolean unread;

    public Long getId() {
        return id;
    }

    /**
     * Returns this for chaining, e.g. new Activity().setId(5L).setKey("k").
     */
    public Activity setId(Long id) {
        this.id = id;
        return this;
    }

    public String getKey() {
        return key;
    }

    public Activity setKey(String key) {
        this.key = key;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public Activity setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Returns the internal list itself, or null if setLinks was never called; changes made through
     * it alter this object's equals and hashCode.
     */
    public List<Link> getLinks() {
        return links;
    }

    public Activity setLinks(List<Link> links) {
        // Copies into a new ArrayList, so later changes to the caller's list do not leak in; a
        // null argument throws NullPointerException from the ArrayList constructor.
        this.links = new ArrayList<Link>(links);
        return this;
    }

    public String getLeftImageUrl() {
        return leftImageUrl;
    }

    public Activity setLeftImageUrl(String leftImageUrl) {
        this.leftImageUrl = leftImageUrl;
        return this;
    }

    public ImageStyle getLeftImageStyle() {
        return leftImageStyle;
    }

    public Activity setLeftImageStyle(ImageStyle leftImageStyle) {
        this.leftImageStyle = leftImageStyle;
        return this;
    }

    public String getLeftImageTarget() {
        return leftImageTarget;
    }

    public Activity setLeftImageTarget(String leftImageTarget) {
        this.leftImageTarget = leftImageTarget;
        return this;
    }

    public String getRightImageUrl() {
        return rightImageUrl;
    }

    public Activity setRightImageUrl(String rightImageUrl) {
        this.rightImageUrl = rightImageUrl;
        return this;
    }

    public ImageStyle getRightImageStyle() {
        return rightImageStyle;
    }

    public Activity setRightImageStyle(ImageStyle rightImageStyle) {
        this.rightImageStyle = rightImageStyle;
        return this;
    }

    public String getRightImageTarget() {
        return rightImageTarget;
    }

    public Activity setRightImageTarget(String rightImageTarget) {
        this.rightImageTarget = rightImageTarget;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Activity setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Activity setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    /**
     * May return null, and unboxing that null in a condition throws NullPointerException.
     */
    public Boolean isUnread() {
        return unread;
    }

    public Activity setUnread(Boolean unread) {
        this.unread = unread;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        // Checks in order: null gives false, the same reference gives true, and only then are
        // fields compared.
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Activity rhs = (Activity) obj;
                // Requires an exact class match, so a subclass instance never equals an Activity;
                // each pair of fields is compared with equals, two nulls count as equal, and links
                // compare element by element in order.
                result = new EqualsBuilder()
                        .append(this.id, rhs.id)
                        .append(this.key, rhs.key)
                        .append(this.message, rhs.message)
                        .append(this.links, rhs.links)
                        .append(this.leftImageUrl, rhs.leftImageUrl)
                        .append(this.leftImageStyle, rhs.leftImageStyle)
                        .append(this.leftImageTarget, rhs.leftImageTarget)
                        .append(this.rightImageUrl, rhs.rightImageUrl)
                        .append(this.rightImageStyle, rhs.rightImageStyle)
                        .append(this.rightImageTarget, rhs.rightImageTarget)
                        .append(this.createdAt, rhs.createdAt)
                        .append(this.updatedAt, rhs.updatedAt)
                        .append(this.unread, rhs.unread)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same thirteen fields as equals, which keeps equal objects at equal hash codes;
        // a field added to one method must be added to the other.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.key)
                .append(this.message)
                .append(this.links)
                .append(this.leftImageUrl)
                .append(this.leftImageStyle)
                .append(this.leftImageTarget)
                .append(this.rightImageUrl)
                .append(this.rightImageStyle)
                .append(this.rightImageTarget)
                .append(this.createdAt)
                .append(this.updatedAt)
                .append(this.unread)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Prints every field by name, with nested values such as the links list rendered through
        // their own toString.
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("key", this.key)
                .append("message", this.message)
                .append("links", this.links)
                .append("leftImageUrl", this.leftImageUrl)
                .append("leftImageStyle", this.leftImageStyle)
                .append("leftImageTarget", this.leftImageTarget)
                .append("rightImageUrl", this.rightImageUrl)
                .append("rightImageStyle", this.rightImageStyle)
                .append("rightImageTarget", this.rightImageTarget)
                .append("createdAt", this.createdAt)
                .append("updatedAt", this.updatedAt)
                .append("unread", this.unread)
                .toString();
    }
}
