/*
 * A mutable, serializable pagination record holding the request time, the current page number, a
 * last-page flag and the query text. Setters return this for chaining. equals, hashCode and
 * toString all use the same four fields.
 */
package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents pagination metadata that may be associated to some platform
 * resources.
 * 
 */
public class PageMeta implements Serializable {

    /**
     * Fixed stream version id; changing it rejects PageMeta instances serialized earlier.
     */
    private static final long serialVersionUID = -5629486580281020105L;

    /**
     * The time of the request is held by reference, so mutating the Date afterwards also changes
     * this object.
     */
    private Date requestAt;
    private Integer currentPage;
    /**
     * A Boolean wrapper: null means unknown and is distinct from false.
     */
    private Boolean lastPage;
    private String query;

    public Date getRequestAt() {
        return requestAt;
    }

    public PageMeta setRequestAt(Date requestAt) {
        this.requestAt = requestAt;
        return this;
    }

    public Integer getCurrentPage() {
        return this.currentPage;
    }

    public PageMeta setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
        return this;
    }

    /**
     * May return null; check for null before using the result in a condition, or unboxing throws
     * NullPointerException.
     */
    public Boolean isLastPage() {
        return this.lastPage;
    }

    public PageMeta setLastPage(Boolean lastPage) {
        this.lastPage = lastPage;
        return this;
    }

    public String getQuery() {
        return query;
    }

    public PageMeta setQuery(String query) {
        this.query = query;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final PageMeta rhs = (PageMeta) obj;
                // Every field must match, including requestAt, so two responses for the same query
                // and page taken at different times are unequal.
                result = new EqualsBuilder()
                        .append(this.requestAt, rhs.requestAt)
                        .append(this.currentPage, rhs.currentPage)
                        .append(this.lastPage, rhs.lastPage)
                        .append(this.query, rhs.query)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, which keeps equal instances at equal hash codes.
        return new HashCodeBuilder()
                .append(this.requestAt)
                .append(this.currentPage)
                .append(this.lastPage)
                .append(this.query)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("requestAt", this.requestAt)
                .append("currentPage", this.currentPage)
                .append("lastPage", this.lastPage)
                .append("query", this.query)
                .toString();
    }
}
