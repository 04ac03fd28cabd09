/*
 * Serializable record for one cached feed: its id, title, the FeedContent entries it lists, and
 * paging state (the last page cached, whether that page was the final one, and when page one was
 * fetched). Each setter returns the same instance, so calls can be chained.
 */
package com.taldarex.seene.android.core.feed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class Feed implements Serializable {

    private static final long serialVersionUID = 5387854887736407352L;

    private String id;
    /**
     * True once the stored pages reached the end of the remote feed; FeedManager seeds its pager's
     * hasNext with the negation of this flag.
     */
    private boolean cachedLastPage;
    private int cachedPage;
    private Date firstPageRequestedAt;
    private String title;
    private Collection<FeedContent> contents;

    public String getId() {
        return this.id;
    }

    public Feed setId(String id) {
        this.id = id;
        return this;
    }

    public boolean isCachedLastPage() {
        return this.cachedLastPage;
    }

    public Feed setCachedLastPage(boolean cachedLastPage) {
        this.cachedLastPage = cachedLastPage;
        return this;
    }

    public int getCachedPage() {
        return this.cachedPage;
    }

    public Feed setCachedPage(int cachedPage) {
        this.cachedPage = cachedPage;
        return this;
    }

    public Date getFirstPageRequestedAt() {
        return this.firstPageRequestedAt;
    }

    public Feed setFirstPageRequestedAt(Date firstPageRequestedAt) {
        this.firstPageRequestedAt = firstPageRequestedAt;
        return this;
    }

    public String getTitle() {
        return this.title;
    }

    public Feed setTitle(String title) {
        this.title = title;
        return this;
    }

    public Collection<FeedContent> getContents() {
        // Creates an empty list on first access, so callers never get null and can add to or clear
        // the returned collection directly; a collection given to setContents is returned as it
        // was passed.
        if (this.contents == null) {
            this.contents = new ArrayList<FeedContent>();
        }
        return this.contents;
    }

    public Feed setContents(Collection<FeedContent> contents) {
        this.contents = contents;
        return this;
    }
}
