/*
 * Stores albums in a local ORMLite table reached through a provider-supplied database helper, and
 * rethrows each SQLException as an IOException that carries the album id or short code. The
 * refresh methods fetch an album from the album service and pass it through update, which merges
 * it into any stored row and saves its cover scene through the scene store before writing the
 * album. The paging methods never touch the database: they work out a feed id and return the feed
 * manager that the shared cache holds for it.
 */
package com.taldarex.seene.android.persistence;

import android.app.Application;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.core.feed.FeedManagerCache;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.service.seene.AlbumService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class DefaultAlbumStore implements AlbumStore {

    /**
     * The providers are stored as they are, and get() is called inside each method, so the helper,
     * application, scene store and service are obtained when they are used rather than during
     * construction.
     */
    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final Provider<Application> applicationProvider;
    private final Provider<SceneStore> scenesProvider;
    private final Provider<AlbumService> albumServiceProvider;
    private final FeedManagerCache feedManagerCache;

    public DefaultAlbumStore(Provider<Application> applicationProvider, Provider<AlbumService> albumServiceProvider,
                             Provider<SceneStore> scenesProvider, Provider<DatabaseHelper> databaseHelperProvider,
                             FeedManagerCache feedManagerCache) {
        this.applicationProvider = applicationProvider;
        this.albumServiceProvider = albumServiceProvider;
        this.databaseHelperProvider = databaseHelperProvider;
        this.feedManagerCache = feedManagerCache;
        this.scenesProvider = scenesProvider;
    }

    @Override
    public Album get(long id) throws IOException {
        try {
            // ORMLite's queryForId returns null when no row has this id, so a missing album comes
            // back as null rather than as an exception.
            return databaseHelperProvider.get().getAlbumDao().queryForId(id);
        } catch (SQLException e) {
            throw new IOException("Exception getting album for id: " + id, e);
        }
    }

    @Override
    public Album findFirstByShortCode(String shortCode) throws IOException {
        try {
            Dao<Album, Long> dao = databaseHelperProvider.get().getAlbumDao();
            QueryBuilder<Album, Long> queryBuilder = dao.queryBuilder();
            // The string must match the column name in Album's ORMLite mapping; the query has no
            // ordering, so which of several duplicate rows comes first is up to the database.
            queryBuilder.where().eq("shortCode", shortCode);
            PreparedQuery<Album> preparedQuery = queryBuilder.prepare();
            List<Album> list = dao.query(preparedQuery);
            // An empty result gives null; with duplicate short codes, only the first row returned
            // is used.
            return list.isEmpty() ? null : list.get(0);
        } catch (SQLException e) {
            throw new IOException("Exception finding album by shortCode: " + shortCode, e);
        }
    }

    @Override
    public Album createIfNotExists(Album album) throws IOException {
        try {
            // ORMLite looks up the album's id first: if a row exists, its stored values are
            // returned and nothing is written, otherwise the given album is inserted and returned.
            return databaseHelperProvider.get().getAlbumDao().createIfNotExists(album);
        } catch (SQLException e) {
            throw new IOException("Exception creating album with id: " + album.getId(), e);
        }
    }

    @Override
    public Album update(Album album) throws IOException {
        try {

            Dao<Album, Long> albumDao = databaseHelperProvider.get().getAlbumDao();

            // Need to ensure ONLY non-null fields get written
            // Our dao.createOrUpdate() will write all null fields as well

            Album existing = albumDao.queryForId(album.getId());
            // When a row exists, the stored object is the one written below, so fields that
            // copyNonNull leaves alone keep their stored values; with no stored row, the incoming
            // album is written exactly as given.
            if (existing != null) {
                ObjectUtils.copyNonNull(album, existing);
            } else {
                existing = album;
            }
            // The cover scene is saved through the scene store before the album row is written, so
            // the scene the album points to is persisted in the same call.
            if (existing.getCoverScene() != null) {
                scenesProvider.get().update(existing.getCoverScene());
            }
            // createOrUpdate inserts or updates by id, so this one call covers both the merged and
            // the new case.
            albumDao.createOrUpdate(existing);
            return existing;
        } catch (SQLException e) {
            throw new IOException("Exception updating album with id: " + album.getId(), e);
        }
    }

    @Override
    public Album refresh(Long id) throws IOException {
        // id.longValue() unboxes the id, so a null id throws NullPointerException before any
        // network call.
        Album album = albumServiceProvider.get().getAlbum(id.longValue());
        // The server copy goes through update rather than being written directly, so it is merged
        // by the same rules as a local update.
        return update(album);
    }

    @Override
    public Album refresh(String shortCode) throws IOException {
        Album album = albumServiceProvider.get().getAlbum(shortCode);
        return update(album);
    }

    @Override
    public void delete(Album album) throws IOException {
        try {
            Dao<Album, Long> albumDao = databaseHelperProvider.get().getAlbumDao();
            albumDao.delete(album);
        } catch (SQLException e) {
            throw new IOException("Exception deleting album with id: " + album.getId(), e);
        }
    }

    @Override
    public ResourcePager<Album> pageSuggestedAlbums() {
        // The feed id comes from the application context, and the cache is asked for the manager
        // for that id on every call.
        String suggestedId = FeedManager.suggestedAlbumsFeedId(applicationProvider.get());
        return feedManagerCache.getAlbumsFeedManager(suggestedId);
    }

    @Override
    public ResourcePager<Album> pageFeaturedAlbums() {
        String featuredId = FeedManager.featuredAlbumsFeedId(applicationProvider.get());
        return feedManagerCache.getAlbumsFeedManager(featuredId);
    }

    @Override
    public ResourcePager<Album> pageFeedAlbums(String feedId) {
        // The caller's feed id is used as is, with no checks.
        return feedManagerCache.getAlbumsFeedManager(feedId);
    }
}
