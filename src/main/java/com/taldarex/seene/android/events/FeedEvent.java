package com.taldarex.seene.android.events;

import com.taldarex.seene.android.core.feed.Feed;

/**
 * A model-based event for a {@link Feed}, keyed by the feed id.
 */
public final class FeedEvent extends ModelEvent {
    private final Feed feed;

    public FeedEvent(Feed feed, String modelEventKind) {
        // The feed must not be null. Its id becomes the event id, and the time stamp is taken at
        // construction.
        super(feed.getId(), modelEventKind, System.currentTimeMillis());
        this.feed = feed;
    }

    public static FeedEvent forUpdate(Feed feed) {
        // "update" is one of the ModelEvent kinds.
        return new FeedEvent(feed, "update");
    }

    public Feed getFeed() {
        return feed;
    }
}
