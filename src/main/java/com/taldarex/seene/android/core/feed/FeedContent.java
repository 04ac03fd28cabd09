/*
 * Serializable link between one Feed and one resource it lists, holding that resource in the field
 * for its type together with a sort priority and the time it was fetched. Identity rests only on
 * the id string, so two instances with the same id are equal whatever their payload or priority.
 * FeedManager relies on this to find, replace and remove an entry by rebuilding a fresh
 * FeedContent for a resource and comparing it with the entries already held by the feed.
 */
package com.taldarex.seene.android.core.feed;

import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FeedContent implements Serializable {

    private static final long serialVersionUID = 8172279373048517832L;

    private Feed feed;
    private String id;
    /**
     * Position in the feed, with 0 at the top; FeedManager assigns and shifts this value, and its
     * comparator unboxes it, so it must be set before sorting.
     */
    private Integer priority;
    private Date requestedAt;
    private Album album;
    private Comment comment;
    private Hashtag hashtag;
    private Scene scene;
    private User user;
    private Activity activity;

    public String getId() {
        return this.id;
    }

    public FeedContent setId(String id) {
        this.id = id;
        return this;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public FeedContent setPriority(Integer priority) {
        this.priority = priority;
        return this;
    }

    public Date getRequestedAt() {
        return this.requestedAt;
    }

    public FeedContent setRequestedAt(Date requestedAt) {
        this.requestedAt = requestedAt;
        return this;
    }

    public Album getAlbum() {
        return this.album;
    }

    public FeedContent setAlbum(Album album) {
        this.album = album;
        return this;
    }

    public Feed getFeed() {
        return this.feed;
    }

    public FeedContent setFeed(Feed feed) {
        this.feed = feed;
        return this;
    }

    public Hashtag getHashtag() {
        return this.hashtag;
    }

    public FeedContent setHashtag(Hashtag hashtag) {
        this.hashtag = hashtag;
        return this;
    }

    public Comment getComment() {
        return this.comment;
    }

    public FeedContent setComment(Comment comment) {
        this.comment = comment;
        return this;
    }

    public Scene getScene() {
        return this.scene;
    }

    public FeedContent setScene(Scene scene) {
        this.scene = scene;
        return this;
    }

    public User getUser() {
        return this.user;
    }

    public FeedContent setUser(User user) {
        this.user = user;
        return this;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public FeedContent setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        // Equal only for the same runtime class and equal ids, so a subclass instance never equals
        // a plain FeedContent; EqualsBuilder treats two null ids as equal.
        boolean result = false;

        if (obj != null) {
            if (obj == this) {
                result = true;
            } else if (obj.getClass() == getClass()) {
                FeedContent rhs = (FeedContent) obj;
                result = new EqualsBuilder().append(this.id, rhs.id).isEquals();
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes only the id, which keeps it consistent with equals, so hash-based collections
        // treat entries with equal ids as one.
        return new HashCodeBuilder().append(this.id).toHashCode();
    }
}
