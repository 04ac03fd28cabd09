package com.taldarex.seene.android.core.feed;

/**
 * Supplies the id of a scene feed.
 */
public interface SceneFeedIdProvider {

    public String getSceneFeedId();

}
