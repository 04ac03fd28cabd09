/*
 * Declares feed storage: create if absent, update, load by id, and list the ids of feeds tied to a
 * given scene.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.feed.Feed;
import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.util.Collection;

public interface FeedStore {

  public Feed createIfNotExists(Feed feedDb) throws IOException;

  public Feed update(Feed feedDb) throws IOException;

  public Collection<String> findFeedIdsForScene(Scene scene) throws IOException;

  public Feed get(String feedId) throws IOException;
}
