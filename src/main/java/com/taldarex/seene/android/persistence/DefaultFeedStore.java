/*
 * Reads and writes feed rows through ORMLite, and finds which feeds contain a given scene by
 * querying the FeedContent table. Updates merge into any stored row, save it, and then publish a
 * FeedEvent on the FEEDS queue of the event bus so listeners see the saved feed.
 */
package com.taldarex.seene.android.persistence;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.core.feed.Feed;
import com.taldarex.seene.android.core.feed.FeedContent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.FeedEvent;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Scene;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultFeedStore implements FeedStore {

    private final Provider<DatabaseHelper> databaseHelperProvider;
    private final Bus eventBus;

    public DefaultFeedStore(Provider<DatabaseHelper> databaseHelperProvider,
            Bus eventBus) {

        this.databaseHelperProvider = databaseHelperProvider;
        this.eventBus = eventBus;
    }

    @Override
    public Feed get(String id) throws IOException {
        try {
            return databaseHelperProvider.get().getFeedDao().queryForId(id);
        } catch (SQLException sqle) {
            throw new IOException("Exception getting feed for id: " + id, sqle);
        }
    }

    @Override
    public Feed createIfNotExists(Feed feed) throws IOException {
        try {
            Dao<Feed, String> dao = databaseHelperProvider.get().getFeedDao();

            // If a feed with this id is already stored, that row is returned unchanged and no
            // event is published, unlike update.
            return dao.createIfNotExists(feed);
        } catch (SQLException sqle) {
            throw new IOException("Exception creating feed with id: " + feed.getId(), sqle);
        }
    }

    @Override
    public Feed update(Feed feed) throws IOException {
        try {
            Dao<Feed, String> dao = databaseHelperProvider.get().getFeedDao();

            final Feed current = dao.queryForId(feed.getId());
            final Feed updated;
            if (current != null) {
                ObjectUtils.copyNonNull(feed, current);
                updated = current;
            } else {
                updated = feed;
            }

            // The event is published only after the write succeeds; a SQLException skips it. It
            // carries the merged instance, which is also the return value.
            dao.createOrUpdate(updated);

            eventBus.publish(EventQueue.FEEDS, FeedEvent.forUpdate(updated));

            return updated;
        } catch (SQLException sqle) {
            throw new IOException("Exception updating feed with id: " + feed.getId(), sqle);
        }
    }

    @Override
    public Collection<String> findFeedIdsForScene(Scene scene) throws IOException {
        Set<String> feedIds = new HashSet<String>();

        try {
            final Dao<FeedContent, String> feedContentDao = databaseHelperProvider.get().getFeedContentDao();

            QueryBuilder<FeedContent, String> queryBuilder = feedContentDao.queryBuilder();
            Where<FeedContent, String> where = queryBuilder.where();
            where.eq("scene_id", scene.getId());

            PreparedQuery<FeedContent> preparedQuery = queryBuilder.prepare();
            List<FeedContent> all = feedContentDao.query(preparedQuery);

            for (FeedContent item : all) {
                // An entry with no feed adds a null id, so the returned set can contain null;
                // duplicates collapse because the result is a set, so three entries spread over
                // two feeds yield two ids.
                String feedId = (item.getFeed() != null) ? item.getFeed().getId() : null;
                if (!feedIds.contains(feedId)) {
                    feedIds.add(feedId);
                }
            }
        } catch (SQLException sqle) {
            throw new IOException("Exception finding feed ids for scene with id: " + scene.getId(), sqle);
        }

        // With no matching entries the set is empty, not null.
        return feedIds;
    }

}
