/*
 * Builds an album list from the stored feed and pages more albums in from the album service.
 * getResources copies the feed's contents, sorts the copy with the inherited priority comparator
 * and keeps only the entries that carry an album. createPager makes a pager with this manager as
 * its registrar. The pager picks the service call from the feed id's prefix when each iterator is
 * created.
 */
package com.taldarex.seene.android.core.feed;

import android.content.Context;

import com.taldarex.seene.android.core.BaseResourcePager;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.FeedContentStore;
import com.taldarex.seene.android.persistence.FeedStore;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.service.seene.AlbumService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Feed manager for albums: the featured or the suggested albums, by the feed id's prefix.
 */
public class AlbumsFeedManager extends FeedManager<Album> {

    private final AlbumService albumService;

    public AlbumsFeedManager(String id, Context context, FeedStore feedStore,
            FeedContentStore feedContentStore, AlbumService albumService) {
        super(id, context, feedStore, feedContentStore);
        this.albumService = albumService;
    }

    @Override
    public List<Album> getResources() {
        List<Album> albums = new ArrayList<Album>();
        // With no feed the result is an empty list, never null.
        if (feed != null) {
            // Only the copy is sorted, so the feed's own contents keep their order.
            List<FeedContent> sortedFeedContent = new ArrayList<FeedContent>(feed.getContents());
            Collections.sort(sortedFeedContent, PRIORITY_COMPARATOR);
            for (FeedContent feedContent : sortedFeedContent) {
                if (feedContent.getAlbum() != null) {
                    albums.add(feedContent.getAlbum());
                }
            }
        }
        return albums;
    }

    @Override
    protected ResourcePager<Album> createPager() {
        return new BaseResourcePager<Album>(this) {
            @Override
            protected Iterator<Collection<Album>> createIterator(int page, int pageSize) {
                // The featured prefix is checked first. An id starting with the featured prefix
                // pages featured albums, even if it would also match the suggested one.
                if (id.startsWith(PREFIX_FEATURED_ALBUMS)) {
                    return albumService.pageFeaturedAlbums(page, pageSize);
                }
                if (id.startsWith(PREFIX_SUGGESTED_ALBUMS)) {
                    return albumService.pageSuggestedAlbums(page, pageSize);
                }
                // An id with neither prefix gets an empty iterator, and paging yields no albums.
                return FeedManager.emptyIterator();
            }

            @Override
            protected Object getId(Album album) {
                // Loaded albums are told apart by this id.
                return album.getId();
            }
        };
    }
}
