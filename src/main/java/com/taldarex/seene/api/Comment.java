/*
 * A serializable comment bean whose setters return the same object so calls can be chained. equals
 * and hashCode are built with commons-lang builders from the id, body, creation date and links,
 * leaving the user out, while toString also prints the user.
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
 * Represents a comment on a scene.
 */
public class Comment implements IdProvider, LinksProvider, Serializable {

    /**
     * A fixed value keeps serialized comments readable while the fields stay compatible, and
     * changing it makes earlier serialized data fail to load.
     */
    private static final long serialVersionUID = 3958136690745117473L;

    private Long id;
    private String body;
    private Date createdAt;
    private User user;
    /**
     * Declared as ArrayList so it is stored serialized (DatabaseHelper).
     */
    private ArrayList<Link> links;

    @Override
    public Long getId() {
        return id;
    }

    public Comment setId(Long id) {
        this.id = id;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Comment setBody(String body) {
        this.body = body;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Comment setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public User getUser() {
        return user;
    }

    public Comment setUser(User user) {
        this.user = user;
        return this;
    }

    @Override
    public List<Link> getLinks() {
        // Returns the stored list itself, so a caller's changes alter this comment and its
        // equality.
        return links;
    }

    public Comment setLinks(List<Link> links) {
        // The copy keeps later changes to the caller's list out of the comment, and a null list
        // throws NullPointerException here.
        this.links = new ArrayList<Link>(links);
        return this;
    }

    /**
     * The user is not compared, like in Scene.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Comment rhs = (Comment) obj;
                result = new EqualsBuilder()
                        .append(this.id, rhs.id)
                        .append(this.body, rhs.body)
                        .append(this.createdAt, rhs.createdAt)
                        .append(this.links, rhs.links)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal comments give equal hash codes.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.body)
                .append(this.createdAt)
                .append(this.links)
                .toHashCode();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("body", this.body)
                .append("createdAt", this.createdAt)
                .append("user", this.user)
                .append("links", this.links)
                .toString();
    }
}
