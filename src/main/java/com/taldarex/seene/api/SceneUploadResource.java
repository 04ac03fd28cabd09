/*
 * Adds two URL strings, modelUrl and posterUrl, to SecureUploadResource, with chainable setters
 * that store any value, null included. equals, hashCode and toString each fold in the superclass's
 * own result before these two fields, using the commons-lang builders.
 */
package com.taldarex.seene.api;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Provides the upload URLs for a scene's model and poster.
 */
public class SceneUploadResource extends SecureUploadResource {
    /**
     * Pinned so serialized instances stay loadable after recompiling; changing it causes
     * InvalidClassException on older data.
     */
    private static final long serialVersionUID = -6825454919010882052L;
    private String modelUrl;
    private String posterUrl;

    public SceneUploadResource() {
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public SceneUploadResource setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
        return this;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public SceneUploadResource setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Exact class match, so subclass instances never compare equal here.
        if (obj.getClass() != getClass()) {
            return false;
        }
        SceneUploadResource rhs = (SceneUploadResource) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.modelUrl, rhs.modelUrl)
                .append(this.posterUrl, rhs.posterUrl).isEquals();
    }

    @Override
    public int hashCode() {
        // Combines the same superclass result and two fields that equals uses.
        return new HashCodeBuilder().appendSuper(super.hashCode()).append(this.modelUrl).append(this.posterUrl)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).appendSuper(super.toString()).append("modelUrl", this.modelUrl)
                .append("posterUrl", this.posterUrl).toString();
    }
}
