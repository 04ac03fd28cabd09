/*
 * Holds a user's profile as a mutable bean whose setters each return the user for chaining. Every
 * field has an object type, so any of them reads null until set. equals, hashCode and toString all
 * read the same twenty fields, which keeps equal users hashing alike and keeps coverScene,
 * apiToken and format out of all three.
 */
package com.taldarex.seene.api;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Represents a user of Seene. Only the logged-in user carries an api token, returned by sign-up and
 * log-in.
 */
public class User implements IdProvider, Serializable {

    /**
     * Kept fixed so that serialized users stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 6254338162817336404L;

    /**
     * A Long rather than a long, so an unset id is null rather than 0; getId exposes it through
     * IdProvider.
     */
    private Long id;
    private String username;
    private String name;
    private String email;
    private String bio;
    private String avatarUrl;
    private String websiteUrl;
    private String shortUrl;
    /**
     * Two users that differ only in token are equal and hash alike, so a set or map keyed by users
     * keeps just one of them.
     */
    private String apiToken;
    /**
     * The nested cover scene takes no part in comparing, hashing or printing, so none of these
     * ever walks into the scene.
     */
    private Scene coverScene;
    /**
     * The flags use isX getters that return the Boolean wrapper, so unboxing a flag that was never
     * set into a boolean throws NullPointerException.
     */
    private Boolean floatingCoverScene;
    /**
     * The counts are Integer rather than int, so a count that was never set reads as null rather
     * than 0.
     */
    private Integer followersCount;
    private Integer followingsCount;
    private Boolean following;
    private Boolean blocking;
    private Integer likesReceivedCount;
    private Integer albumSubscribersCount;
    private Integer sharedAlbumsCount;
    private Boolean privateProfile;
    private Integer sharedScenesCount;
    /**
     * The Date getters return the stored object itself and the setters keep the one they are
     * given, so changing such a Date later also changes this user and its hash.
     */
    private Date createdAt;
    private Date updatedAt;
    /**
     * Two copies of the same user that differ only in format compare equal and hash alike.
     */
    private ResponseFormat format;

    /**
     * Satisfies IdProvider; null until an id is set.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Every setter stores its value as given, with no checks, and returns this so that calls can
     * be chained.
     */
    public User setId(Long id) {
        this.id = id;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public User setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getName() {
        return name;
    }

    public User setName(String name) {
        this.name = name;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getBio() {
        return bio;
    }

    public User setBio(String bio) {
        this.bio = bio;
        return this;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public User setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        return this;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public User setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
        return this;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public User setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
        return this;
    }

    public String getApiToken() {
        return apiToken;
    }

    public User setApiToken(String apiToken) {
        this.apiToken = apiToken;
        return this;
    }

    /**
     * Returns the nested scene object itself, not a copy.
     */
    public Scene getCoverScene() {
        return coverScene;
    }

    public User setCoverScene(Scene coverScene) {
        this.coverScene = coverScene;
        return this;
    }

    /**
     * Returns the wrapper as stored, so null means the flag was never set.
     */
    public Boolean isFloatingCoverScene() {
        return floatingCoverScene;
    }

    public User setFloatingCoverScene(Boolean floatingCoverScene) {
        this.floatingCoverScene = floatingCoverScene;
        return this;
    }

    public Integer getFollowersCount() {
        return followersCount;
    }

    public User setFollowersCount(Integer followersCount) {
        this.followersCount = followersCount;
        return this;
    }

    public Integer getFollowingsCount() {
        return followingsCount;
    }

    public User setFollowingsCount(Integer followingsCount) {
        this.followingsCount = followingsCount;
        return this;
    }

    public Boolean isFollowing() {
        return following;
    }

    public User setFollowing(Boolean following) {
        this.following = following;
        return this;
    }

    public Boolean isBlocking() {
        return blocking;
    }

    public User setBlocking(Boolean blocking) {
        this.blocking = blocking;
        return this;
    }

    public Integer getLikesReceivedCount() {
        return likesReceivedCount;
    }

    public User setLikesReceivedCount(Integer likesReceivedCount) {
        this.likesReceivedCount = likesReceivedCount;
        return this;
    }

    public Integer getAlbumSubscribersCount() {
        return albumSubscribersCount;
    }

    public User setAlbumSubscribersCount(Integer albumSubscribersCount) {
        this.albumSubscribersCount = albumSubscribersCount;
        return this;
    }

    public Integer getSharedAlbumsCount() {
        return sharedAlbumsCount;
    }

    public User setSharedAlbumsCount(Integer sharedAlbumsCount) {
        this.sharedAlbumsCount = sharedAlbumsCount;
        return this;
    }

    public Boolean isPrivateProfile() {
        return privateProfile;
    }

    public User setPrivateProfile(Boolean privateProfile) {
        this.privateProfile = privateProfile;
        return this;
    }

    public Integer getSharedScenesCount() {
        return sharedScenesCount;
    }

    public User setSharedScenesCount(Integer sharedScenesCount) {
        this.sharedScenesCount = sharedScenesCount;
        return this;
    }

    /**
     * Both timestamps take part in equals, so the same user read before and after an update
     * compares unequal.
     */
    public Date getCreatedAt() {
        return createdAt;
    }

    public User setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public User setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public ResponseFormat getFormat() {
        return format;
    }

    public User setFormat(ResponseFormat format) {
        this.format = format;
        return this;
    }

    /**
     * Compares every field except coverScene, apiToken and format, like Scene leaves out its user.
     */
    @Override
    public boolean equals(Object obj) {
        // Starts false, so a null argument falls through to the final return as unequal.
        boolean result = false;
        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                final User rhs = (User) obj;
                // Wrapper and Date fields are compared with null-safe equals, so two users that
                // both lack a field still match on it.
                result = new EqualsBuilder()
                        .append(this.id, rhs.id)
                        .append(this.username, rhs.username)
                        .append(this.name, rhs.name)
                        .append(this.email, rhs.email)
                        .append(this.bio, rhs.bio)
                        .append(this.avatarUrl, rhs.avatarUrl)
                        .append(this.websiteUrl, rhs.websiteUrl)
                        .append(this.shortUrl, rhs.shortUrl)
                        .append(this.floatingCoverScene, rhs.floatingCoverScene)
                        .append(this.followersCount, rhs.followersCount)
                        .append(this.followingsCount, rhs.followingsCount)
                        .append(this.following, rhs.following)
                        .append(this.blocking, rhs.blocking)
                        .append(this.likesReceivedCount, rhs.likesReceivedCount)
                        .append(this.albumSubscribersCount, rhs.albumSubscribersCount)
                        .append(this.sharedAlbumsCount, rhs.sharedAlbumsCount)
                        .append(this.privateProfile, rhs.privateProfile)
                        .append(this.sharedScenesCount, rhs.sharedScenesCount)
                        .append(this.createdAt, rhs.createdAt)
                        .append(this.updatedAt, rhs.updatedAt)
                        .isEquals();
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Must list the same fields as equals; a field added to one but not the other would let
        // equal users hash differently.
        return new HashCodeBuilder()
                .append(this.id)
                .append(this.username)
                .append(this.name)
                .append(this.email)
                .append(this.bio)
                .append(this.avatarUrl)
                .append(this.websiteUrl)
                .append(this.shortUrl)
                .append(this.floatingCoverScene)
                .append(this.followersCount)
                .append(this.followingsCount)
                .append(this.following)
                .append(this.blocking)
                .append(this.likesReceivedCount)
                .append(this.albumSubscribersCount)
                .append(this.sharedAlbumsCount)
                .append(this.privateProfile)
                .append(this.sharedScenesCount)
                .append(this.createdAt)
                .append(this.updatedAt)
                .toHashCode();
    }

    /**
     * The api token is left out, so logging a user does not print it.
     */
    @Override
    public String toString() {
        // Prints the same twenty fields that equals compares, so the nested cover scene is never
        // printed either.
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("username", this.username)
                .append("name", this.name)
                .append("email", this.email)
                .append("bio", this.bio)
                .append("avatarUrl", this.avatarUrl)
                .append("websiteUrl", this.websiteUrl)
                .append("shortUrl", this.shortUrl)
                .append("floatingCoverScene", this.floatingCoverScene)
                .append("followersCount", this.followersCount)
                .append("followingsCount", this.followingsCount)
                .append("following", this.following)
                .append("blocking", this.blocking)
                .append("likesReceivedCount", this.likesReceivedCount)
                .append("albumSubscribersCount", this.albumSubscribersCount)
                .append("sharedAlbumsCount", this.sharedAlbumsCount)
                .append("privateProfile", this.privateProfile)
                .append("sharedScenesCount", this.sharedScenesCount)
                .append("createdAt", this.createdAt)
                .append("updatedAt", this.updatedAt)
                .toString();
    }
}
