/*
 * Declares storage and refresh operations for albums, looked up either by numeric id or by short
 * code, plus pagers over a named feed and over featured and suggested albums. Every method that
 * returns a single album declares IOException.
 */
package com.taldarex.seene.android.persistence;

import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.api.Album;

import java.io.IOException;

public interface AlbumStore {

    Album get(long id) throws IOException;

    Album refresh(Long id) throws IOException;

    Album update(Album album) throws IOException;

    void delete(Album album) throws IOException;

    Album createIfNotExists(Album album) throws IOException;

    Album findFirstByShortCode(String shortCode) throws IOException;

    Album refresh(String shortCode) throws IOException;

    ResourcePager<Album> pageFeedAlbums(String feed);

    ResourcePager<Album> pageFeaturedAlbums();

    ResourcePager<Album> pageSuggestedAlbums();

}
