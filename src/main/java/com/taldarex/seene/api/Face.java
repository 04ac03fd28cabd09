/*
 * A mutable, serializable face record with a string identifier, three dates, a short code, a
 * description, model and poster URLs, a FaceState and shared and deleted flags. Gson's
 * SerializedName maps the JSON key "identifier" onto the id field. Setters return this for
 * chaining, and equals, hashCode and toString each use all eleven fields. Face does not implement
 * IdProvider, although it has a getId.
 */
package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents a {@code face} resource on Seene.
 * 
 */
public class Face implements Serializable {

    /**
     * Fixed stream version id for Java serialization; changing it rejects previously serialized
     * faces.
     */
    private static final long serialVersionUID = 8277134774105199271L;

    /**
     * Gson reads and writes this field under the JSON name "identifier", so renaming the Java
     * field does not change the wire name.
     */
    @SerializedName("identifier")
    private String id;
    private Date sharedAt;
    private Date updatedAt;
    private Date createdAt;
    private String shortCode;
    private String description;
    private String modelUrl;
    private String posterUrl;
    /**
     * Holds PENDING or READY, whose Gson names are "pending" and "ready"; null when no state has
     * been set.
     */
    private FaceState state;
    private Boolean shared;
    private Boolean deleted;

    public String getId() {
        return id;
    }

    public Face setId(String id) {
        this.id = id;
        return this;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public Face setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Face setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Face setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Face setShortCode(String shortCode) {
        this.shortCode = shortCode;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Face setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public Face setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
        return this;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public Face setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
        return this;
    }

    public FaceState getState() {
        return state;
    }

    public Face setState(FaceState state) {
        this.state = state;
        return this;
    }

    /**
     * May return null; the same holds for isDeleted.
     */
    public Boolean isShared() {
        return shared;
    }

    public Face setShared(Boolean shared) {
        this.shared = shared;
        return this;
    }

    public Boolean isDeleted() {
        return deleted;
    }

    public Face setDeleted(Boolean deleted) {
        this.deleted = deleted;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        // Null gives false and the same reference gives true before any field comparison.
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Face rhs = (Face) obj;
                // Requires an exact class match, then compares all eleven fields, treating two
                // nulls as equal.
                result = new EqualsBuilder()
                        .append(this.id, rhs.id)
                        .append(this.sharedAt, rhs.sharedAt)
                        .append(this.updatedAt, rhs.updatedAt)
                        .append(this.createdAt, rhs.createdAt)
                        .append(this.shortCode, rhs.shortCode)
                        .append(this.description, rhs.description)
                        .append(this.modelUrl, rhs.modelUrl)
                        .append(this.posterUrl, rhs.posterUrl)
                        .append(this.state, rhs.state)
                        .append(this.shared, rhs.shared)
                        .append(this.deleted, rhs.deleted)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields as equals, so equal faces always have equal hash codes.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.sharedAt)
                .append(this.updatedAt)
                .append(this.createdAt)
                .append(this.shortCode)
                .append(this.description)
                .append(this.modelUrl)
                .append(this.posterUrl)
                .append(this.state)
                .append(this.shared)
                .append(this.deleted)
                .toHashCode();
    }

    @Override
    public String toString() {
        // The state is printed through FaceState.toString, so it shows as e.g. "state=ready"
        // rather than the constant name.
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("sharedAt", this.sharedAt)
                .append("updatedAt", this.updatedAt)
                .append("createdAt", this.createdAt)
                .append("shortCode", this.shortCode)
                .append("description", this.description)
                .append("modelUrl", this.modelUrl)
                .append("posterUrl", this.posterUrl)
                .append("state", this.state)
                .append("shared", this.shared)
                .append("deleted", this.deleted)
                .toString();
    }
}
