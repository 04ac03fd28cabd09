/*
 * Declares hashtag storage: create if absent, update, delete and look up by name, each signalling
 * failure with IOException.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.api.Hashtag;

import java.io.IOException;

public interface HashtagStore {

  public Hashtag createIfNotExists(Hashtag hashtag) throws IOException;

  public void delete(Hashtag hashtag) throws IOException;

  public Hashtag update(Hashtag hashtag) throws IOException;

  public Hashtag get(String hashtagName) throws IOException;
}
