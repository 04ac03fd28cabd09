/*
 * A mutable, serializable album record with twenty fields, including counts, sharing flags and
 * dates, plus an owning User and a cover Scene held by reference. Setters store their argument and
 * return this for chaining. equals and hashCode look only at id, title, description, priority and
 * scenesCount, while toString prints all twenty fields. getId satisfies IdProvider.
 */
package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents {@code album} resources on Seene.
 * 
 */
public class Album implements IdProvider, Serializable {

    /**
     * Fixed stream version id; changing it breaks deserialization of instances written under the
     * old value.
     */
    private static final long serialVersionUID = -8203562722305779778L;

    private Long id;
    private String title;
    private String description;
    /**
     * Integer wrappers here and below can be null when the value is unknown, unlike primitives
     * that would default to 0.
     */
    private Integer priority;
    private Integer safetyLevel;
    private Integer scenesCount;
    private String shortCode;
    private String shortUrl;
    /**
     * Stored as Integer, but its setter takes an int, so it can never be set back to null through
     * setAlbum-style chaining.
     */
    private Integer subscribersCount;
    private Boolean shared;
    private Boolean system;
    private Boolean subscribed;
    private Date sharedAt;
    private Date createdAt;
    /**
     * The user and cover scene are stored by reference, not copied, so changes to those objects
     * are visible through this album.
     */
    private User user;
    private String secretCode;
    private Date blockedAt;
    private Date updatedAt;
    private Scene coverScene;
    private Boolean floatingCoverScene;

    public Long getId() {
        return id;
    }

    public Album setId(Long id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Album setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Album setDescription(String description) {
        this.description = description;
        return this;
    }

    public Integer getPriority() {
        return priority;
    }

    public Album setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public Integer getSafetyLevel() {
        return safetyLevel;
    }

    public Album setSafetyLevel(Integer safetyLevel) {
        this.safetyLevel = safetyLevel;
        return this;
    }

    public Integer getScenesCount() {
        return scenesCount;
    }

    public Album setScenesCount(Integer scenesCount) {
        this.scenesCount = scenesCount;
        return this;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Album setShortCode(String shortCode) {
        this.shortCode = shortCode;
        return this;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public Album setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
        return this;
    }

    public Integer getSubscribersCount() {
        return subscribersCount;
    }

    /**
     * Takes a primitive int that is autoboxed into the Integer field; passing a null Integer here
     * throws NullPointerException on unboxing.
     */
    public Album setSubscribersCount(int subscribersCount) {
        this.subscribersCount = subscribersCount;
        return this;
    }

    /**
     * Returns the raw Boolean, which may be null; the same holds for the other Boolean getters
     * below.
     */
    public Boolean isShared() {
        return shared;
    }

    public Album setShared(Boolean shared) {
        this.shared = shared;
        return this;
    }

    public Boolean isSystem() {
        return system;
    }

    public Album setSystem(Boolean system) {
        this.system = system;
        return this;
    }

    public Date getSharedAt() {
        return sharedAt;
    }

    public Album setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Album setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public User getUser() {
        return user;
    }

    public Album setUser(User user) {
        this.user = user;
        return this;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public Album setSecretCode(String secretCode) {
        this.secretCode = secretCode;
        return this;
    }

    public Date getBlockedAt() {
        return blockedAt;
    }

    public Album setBlockedAt(Date blockedAt) {
        this.blockedAt = blockedAt;
        return this;
    }

    public Scene getCoverScene() {
        return coverScene;
    }

    public Album setCoverScene(Scene coverScene) {
        this.coverScene = coverScene;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Album setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    /**
     * Named with get rather than is, unlike isShared and isSystem; it returns null when unset.
     */
    public Boolean getFloatingCoverScene() {
        return floatingCoverScene;
    }

    public Album setFloatingCoverScene(Boolean floatingCoverScene) {
        this.floatingCoverScene = floatingCoverScene;
        return this;
    }

    public Boolean getSubscribed() {
        return subscribed;
    }

    public Album setSubscribed(Boolean subscribed) {
        this.subscribed = subscribed;
        return this;
    }

    /**
     * Identity and exact class are checked first, so a subclass instance never equals an Album.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final Album rhs = (Album) obj;
                // Only these five fields decide equality: two albums with id 7 and the same title,
                // description, priority and scenesCount are equal even if their user, shared flag
                // or dates differ.
                result = new EqualsBuilder()
                        .append(this.id, rhs.id)
                        .append(this.title, rhs.title)
                        .append(this.description, rhs.description)
                        .append(this.priority, rhs.priority)
                        .append(this.scenesCount, rhs.scenesCount)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals so equal albums share a hash code; changing the
        // field set in one method requires the same change in the other.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.title)
                .append(this.description)
                .append(this.priority)
                .append(this.scenesCount)
                .toHashCode();
    }

    @Override
    public String toString() {
        // Unlike equals, prints every field, with user and coverScene expanded through their own
        // toString.
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("title", this.title)
                .append("description", this.description)
                .append("priority", this.priority)
                .append("safetyLevel", this.safetyLevel)
                .append("scenesCount", this.scenesCount)
                .append("shortCode", this.shortCode)
                .append("shortUrl", this.shortUrl)
                .append("subscribersCount", this.subscribersCount)
                .append("shared", this.shared)
                .append("system", this.system)
                .append("sharedAt", this.sharedAt)
                .append("createdAt", this.createdAt)
                .append("user", this.user)
                .append("secretCode", this.secretCode)
                .append("blockedAt", this.blockedAt)
                .append("coverScene", this.coverScene)
                .append("updatedAt", this.updatedAt)
                .append("floatingCoverScene", this.floatingCoverScene)
                .append("subscribed", this.subscribed)
                .toString();
    }
}
