package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.feed.FeedContent;

import java.io.IOException;
import java.util.Collection;

/**
 * Persists feed entries; the two-argument update lets the caller store the entry alone, without
 * the user, scene and other entities it links to.
 */
public interface FeedContentStore {

  public FeedContent createIfNotExists(FeedContent feedContent) throws IOException;

  public void delete(FeedContent feedContent) throws IOException;

  public void delete(Collection<FeedContent> feedContents) throws IOException;

  public FeedContent update(FeedContent feedContent) throws IOException;

  public FeedContent update(FeedContent feedContent, boolean shallow) throws IOException;

  public FeedContent get(String feedContentId) throws IOException;

}
