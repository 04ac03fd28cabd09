/*
 * Holds one scene's data as a mutable bean that Gson can fill from JSON, with the JSON key
 * identifier mapped onto id. Every field starts out null and, outside deserialization, changes
 * only through its setter. All setters except setImportSource return the same instance, so calls
 * can be chained. The four list setters copy their argument into a fresh ArrayList, while all
 * getters return the stored object itself. equals and hashCode use the commons-lang builders over
 * one shared set of fields, and toString prints a wider set.
 */
package com.taldarex.seene.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * A data type representing a scene.
 */
public class Scene implements IdProvider, LinksProvider, Serializable {
    /**
     * Pinned so Java serialization keeps reading earlier written Scene objects after recompiling;
     * changing it makes those fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -266283009666560562L;
    /**
     * Scene's id
     */
    @SerializedName("identifier") private String id;
    /** Date and time when the scene was shared */
    private Date sharedAt;
    /** Date and time of last scene update */
    private Date updatedAt;
    /** Date and time of scene creation */
    private Date createdAt;
    /** Date and time when the scene was captured */
    private Date capturedAt;
    /** Scene's state */
    private SceneState state;
    /** Text describing the scene */
    private String caption;
    /** Short URL of the scene */
    private String shortUrl;
    /** URL to the poster image */
    private String posterUrl;
    /** URL to the model data */
    private String modelUrl;
    /** String representing the flash level that was used when capturing the scene */
    private String flashLevel;
    /** Indicates whether the scene is online */
    private Boolean online;
    /** Indicates whether the scene was shared */
    private Boolean shared;
    /** Indicates whether the scene is a Staff pick */
    private Boolean staffPick;
    /** Indicates whether the scene is in the timeline */
    private Boolean inTimeline;
    /** Indicates whether the scene is liked */
    private Boolean liked;
    /** Maximum depth of the captured scene */
    private Float maxDepth;
    /** Scene's orientation */
    private Integer orientation;
    /** Scene's safety level */
    private Integer safetyLevel;
    /** Number of times the scene was viewed */
    private Integer viewCount;
    /** Number of times the scene was liked */
    private Integer likesCount;
    /** Number of comments of the scene */
    private Integer commentsCount;

    /** GPS latitude */
    private Float latitude;
    /** GPS longitude */
    private Float longitude;

    /** Optional string representing the place where the scene was taken */
    private String location;

    /** String denoting the service that the scene was imported from */
    private String importSource;
    /** List of hashtags associated with the scene */
    private ArrayList<String> hashtags;
    /** List of most-recent scene comments */
    private ArrayList<Comment> recentComments;
    /** List of most-recent scene likes */
    private ArrayList<User> recentLikes;
    /** List of Link objects that provide resource URLs */
    private ArrayList<Link> links;
    /** User which published the scene */
    private User user;

    /**
     * Also absent from hashCode, yet printed by toString, so two scenes differing only here are
     * equal but print differently.
     */
    private ResponseFormat format;

    /**
     * Plain strings stored as given; unlike format they take part in equals, hashCode and
     * toString.
     */
    private String filterCode;
    private String shortCode;

    /**
     * Like filterCode, secretCode and blockedAt count in equals and hashCode; blockedAt is a
     * mutable Date held by reference, as the other timestamps are.
     */
    private String secretCode;
    private Date blockedAt;

    /**
     * Returns the stored id as is, which is null until setId or deserialization assigns it.
     */
    @Override
    public String getId() {
        return id;
    }

    /**
     * Returns this scene so setters chain, e.g. new Scene().setId(a).setCaption(b); no setter here
     * checks its argument.
     */
    public Scene setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Returns the stored Date itself, not a copy, so calling setTime on it changes this scene and
     * its hash code.
     */
    public Date getSharedAt() {
        return sharedAt;
    }

    /**
     * Keeps the caller's Date reference, so later changes the caller makes to that Date show up
     * here.
     */
    public Scene setSharedAt(Date sharedAt) {
        this.sharedAt = sharedAt;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Scene setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Scene setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public Date getCapturedAt() {
        return capturedAt;
    }

    public Scene setCapturedAt(Date capturedAt) {
        this.capturedAt = capturedAt;
        return this;
    }

    public SceneState getState() {
        return state;
    }

    public Scene setState(SceneState state) {
        this.state = state;
        return this;
    }

    public String getCaption() {
        return caption;
    }

    /**
     * Stored as given; null and an empty caption are both accepted and are unequal to each other
     * for equals.
     */
    public Scene setCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public Scene setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
        return this;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public Scene setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
        return this;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public Scene setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;
        return this;
    }

    public String getFlashLevel() {
        return flashLevel;
    }

    public Scene setFlashLevel(String flashLevel) {
        this.flashLevel = flashLevel;
        return this;
    }

    /**
     * Returns the wrapper Boolean, which is null when never set; if (scene.isOnline()) then throws
     * NullPointerException on unboxing, while Boolean.TRUE.equals(scene.isOnline()) treats null as
     * false.
     */
    public Boolean isOnline() {
        return online;
    }

    public Scene setOnline(Boolean online) {
        this.online = online;
        return this;
    }

    public Boolean isShared() {
        return shared;
    }

    public Scene setShared(Boolean shared) {
        this.shared = shared;
        return this;
    }

    public Boolean isStaffPick() {
        return staffPick;
    }

    public Scene setStaffPick(Boolean staffPick) {
        this.staffPick = staffPick;
        return this;
    }

    public Boolean isInTimeline() {
        return inTimeline;
    }

    public Scene setInTimeline(Boolean inTimeline) {
        this.inTimeline = inTimeline;
        return this;
    }

    /**
     * Same three-state rule as isOnline: true, false or null when unset.
     */
    public Boolean isLiked() {
        return liked;
    }

    public Scene setLiked(Boolean liked) {
        this.liked = liked;
        return this;
    }

    public Float getMaxDepth() {
        return maxDepth;
    }

    /**
     * No range check; negative or NaN depths are stored too.
     */
    public Scene setMaxDepth(Float maxDepth) {
        this.maxDepth = maxDepth;
        return this;
    }

    public Integer getOrientation() {
        return orientation;
    }

    /**
     * Any Integer, including null, is accepted; nothing here limits it to a fixed set of values.
     */
    public Scene setOrientation(Integer orientation) {
        this.orientation = orientation;
        return this;
    }

    public Integer getSafetyLevel() {
        return safetyLevel;
    }

    public Scene setSafetyLevel(Integer safetyLevel) {
        this.safetyLevel = safetyLevel;
        return this;
    }

    public Integer getViewCount() {
        return viewCount;
    }

    /**
     * Counts are stored as given; nothing rejects negatives or keeps them in step with the recent
     * lists, so likesCount may be 10 while recentLikes holds 3 users.
     */
    public Scene setViewCount(Integer viewCount) {
        this.viewCount = viewCount;
        return this;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public Scene setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
        return this;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public Scene setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
        return this;
    }

    public Float getLatitude() {
        return latitude;
    }

    /**
     * No range check: a value outside -90..90 is stored unchanged.
     */
    public Scene setLatitude(Float latitude) {
        this.latitude = latitude;
        return this;
    }

    public Float getLongitude() {
        return longitude;
    }

    public Scene setLongitude(Float longitude) {
        this.longitude = longitude;
        return this;
    }

    public String getLocation() {
        return location;
    }

    public Scene setLocation(String location) {
        this.location = location;
        return this;
    }

    public String getImportSource() {
        return importSource;
    }

    /**
     * Returns nothing, unlike the other setters, so it cannot sit inside a chain of setter calls.
     */
    public void setImportSource(String importSource) {
        this.importSource = importSource;
    }

    /**
     * Returns the stored list itself, or null before setRecentComments runs; adding to it changes
     * this scene's equals and hashCode results.
     */
    public List<Comment> getRecentComments() {
        return recentComments;
    }

    /**
     * Copies the elements into a new ArrayList, so later edits to the caller's list don't reach
     * this scene; the Comment objects themselves are shared, and passing null throws
     * NullPointerException from the ArrayList constructor.
     */
    public Scene setRecentComments(List<Comment> recentComments) {
        this.recentComments = new ArrayList<Comment>(recentComments);
        return this;
    }

    public List<User> getRecentLikes() {
        return recentLikes;
    }

    /**
     * Same copy and null rule as setRecentComments.
     */
    public Scene setRecentLikes(List<User> recentLikes) {
        this.recentLikes = new ArrayList<User>(recentLikes);
        return this;
    }

    public List<String> getHashtags() {
        return hashtags;
    }

    /**
     * Same copy and null rule as setRecentComments.
     */
    public Scene setHashtags(List<String> hashtags) {
        this.hashtags = new ArrayList<String>(hashtags);
        return this;
    }

    /**
     * Returns the stored ArrayList directly; since links are outside equals and hashCode, editing
     * it leaves the hash unchanged.
     */
    @Override
    public ArrayList<Link> getLinks() {
        return links;
    }

    /**
     * Copies like setRecentComments; null throws NullPointerException.
     */
    public Scene setLinks(List<Link> links) {
        this.links = new ArrayList<Link>(links);
        return this;
    }

    public User getUser() {
        return user;
    }

    /**
     * Stores the reference; the user is outside equals and hashCode, so replacing it leaves both
     * results unchanged.
     */
    public Scene setUser(User user) {
        this.user = user;
        return this;
    }

    public ResponseFormat getFormat() {
        return format;
    }

    public Scene setFormat(ResponseFormat format) {
        this.format = format;
        return this;
    }

    public String getFilterCode() {
        return filterCode;
    }

    public Scene setFilterCode(String filterCode) {
        this.filterCode = filterCode;
        return this;
    }

    public String getShortCode() {
        return shortCode;
    }

    public Scene setShortCode(String shortCode) {
        this.shortCode = shortCode;
        return this;
    }

    public String getSecretCode() {
        return secretCode;
    }

    public Scene setSecretCode(String secretCode) {
        this.secretCode = secretCode;
        return this;
    }

    public Date getBlockedAt() {
        return blockedAt;
    }

    public Scene setBlockedAt(Date blockedAt) {
        this.blockedAt = blockedAt;
        return this;
    }

    /**
     * EqualsBuilder compares null-safely, with two nulls equal and one null unequal, and otherwise
     * calls equals on the field, so lists must match element by element in order, e.g. hashtags
     * [a, b] against [b, a] is unequal; Float fields go through Float.equals, so NaN matches NaN
     * while 0.0f and -0.0f differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Demands the exact runtime class, so an instance of a Scene subclass never equals a plain
        // Scene, which keeps equals symmetric.
        if (obj.getClass() != getClass()) {
            return false;
        }
        Scene rhs = (Scene) obj;
        return new EqualsBuilder().append(this.id, rhs.id)
                .append(this.sharedAt, rhs.sharedAt)
                .append(this.updatedAt, rhs.updatedAt)
                .append(this.createdAt, rhs.createdAt)
                .append(this.capturedAt, rhs.capturedAt)
                .append(this.state, rhs.state)
                .append(this.caption, rhs.caption)
                .append(this.shortUrl, rhs.shortUrl)
                .append(this.posterUrl, rhs.posterUrl)
                .append(this.modelUrl, rhs.modelUrl)
                .append(this.flashLevel, rhs.flashLevel)
                .append(this.online, rhs.online)
                .append(this.shared, rhs.shared)
                .append(this.staffPick, rhs.staffPick)
                .append(this.inTimeline, rhs.inTimeline)
                .append(this.liked, rhs.liked)
                .append(this.maxDepth, rhs.maxDepth)
                .append(this.orientation, rhs.orientation)
                .append(this.safetyLevel, rhs.safetyLevel)
                .append(this.viewCount, rhs.viewCount)
                .append(this.likesCount, rhs.likesCount)
                .append(this.commentsCount, rhs.commentsCount)
                .append(this.latitude, rhs.latitude)
                .append(this.longitude, rhs.longitude)
                .append(this.location, rhs.location)
                // user, importSource, links and format are not compared
                .append(this.recentComments, rhs.recentComments)
                .append(this.recentLikes, rhs.recentLikes)
                .append(this.hashtags, rhs.hashtags)
                .append(this.filterCode, rhs.filterCode)
                .append(this.shortCode, rhs.shortCode)
                .append(this.secretCode, rhs.secretCode)
                .append(this.blockedAt, rhs.blockedAt)
                .isEquals();
    }

    /**
     * Hashes the same fields equals compares, in the same order, so equal scenes get equal hashes;
     * changing any of them usually changes the result, so a scene edited after being added to a
     * HashSet or used as a HashMap key may no longer be found there.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.id)
                .append(this.sharedAt)
                .append(this.updatedAt)
                .append(this.createdAt)
                .append(this.capturedAt)
                .append(this.state)
                .append(this.caption)
                .append(this.shortUrl)
                .append(this.posterUrl)
                .append(this.modelUrl)
                .append(this.flashLevel)
                .append(this.online)
                .append(this.shared)
                .append(this.staffPick)
                .append(this.inTimeline)
                .append(this.liked)
                .append(this.maxDepth)
                .append(this.orientation)
                .append(this.safetyLevel)
                .append(this.viewCount)
                .append(this.likesCount)
                .append(this.commentsCount)
                .append(this.latitude)
                .append(this.longitude)
                .append(this.location)
                .append(this.recentComments)
                .append(this.recentLikes)
                .append(this.hashtags)
                .append(this.filterCode)
                .append(this.shortCode)
                .append(this.secretCode)
                .append(this.blockedAt)
                .toHashCode();
    }

    /**
     * ToStringBuilder's default style prints the class name, identity hash and name=value pairs in
     * brackets, with nulls as <null> and lists and nested objects through their own toString.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("id", this.id)
                .append("sharedAt", this.sharedAt)
                .append("updatedAt", this.updatedAt)
                .append("createdAt", this.createdAt)
                .append("capturedAt", this.capturedAt)
                .append("state", this.state)
                .append("caption", this.caption)
                .append("shortUrl", this.shortUrl)
                .append("posterUrl", this.posterUrl)
                .append("modelUrl", this.modelUrl)
                .append("flashLevel", this.flashLevel)
                .append("online", this.online)
                .append("shared", this.shared)
                .append("staffPick", this.staffPick)
                .append("inTimeline", this.inTimeline)
                .append("liked", this.liked)
                .append("maxDepth", this.maxDepth)
                .append("orientation", this.orientation)
                .append("safetyLevel", this.safetyLevel)
                .append("viewCount", this.viewCount)
                .append("likesCount", this.likesCount)
                .append("commentsCount", this.commentsCount)
                .append("latitude", this.latitude)
                .append("longitude", this.longitude)
                .append("location", this.location)
                .append("recentComments", this.recentComments)
                .append("recentLikes", this.recentLikes)
                .append("hashtags", this.hashtags)
                .append("links", this.links)
                .append("user", this.user)
                .append("format", this.format)
                .append("filterCode", this.filterCode)
                .append("shortCode", this.shortCode)
                .append("secretCode", this.secretCode)
                .append("blockedAt", this.blockedAt)
                .toString();
    }

}
