/*
 * Stores hashtags in the local ORMLite table keyed by hashtag name, wrapping every SQLException in
 * an IOException that carries the name.
 */
package com.taldarex.seene.android.persistence;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Hashtag;

import java.io.IOException;
import java.sql.SQLException;

public class DefaultHashtagStore implements HashtagStore {

    private final Provider<DatabaseHelper> databaseHelperProvider;

    public DefaultHashtagStore(Provider<DatabaseHelper> databaseHelperProvider) {
        this.databaseHelperProvider = databaseHelperProvider;
    }

    @Override
    public Hashtag get(String name) throws IOException {
        try {
            // A name with no row yields null.
            return databaseHelperProvider.get().getHashtagDao().queryForId(name);
        } catch (SQLException sqle) {
            throw new IOException("Exception getting hashtag for name: " + name, sqle);
        }
    }

    @Override
    public Hashtag createIfNotExists(Hashtag hashtag) throws IOException {
        try {
            Dao<Hashtag, String> dao = databaseHelperProvider.get().getHashtagDao();

            // If a row with this name already exists, it is returned as stored and the argument's
            // fields are not written.
            return dao.createIfNotExists(hashtag);
        } catch (SQLException sqle) {
            throw new IOException("Exception creating hashtag with name: " + hashtag.getName(), sqle);
        }
    }

    @Override
    public Hashtag update(Hashtag hashtag) throws IOException {
        try {
            Dao<Hashtag, String> dao = databaseHelperProvider.get().getHashtagDao();

            // After the lookup by name, the stored row is saved once copyNonNull has been applied
            // from the argument, or the argument itself is saved when nothing is stored; either
            // way the saved instance is returned.
            final Hashtag current = dao.queryForId(hashtag.getName());
            final Hashtag updated;
            if (current != null) {
                ObjectUtils.copyNonNull(hashtag, current);
                updated = current;
            } else {
                updated = hashtag;
            }

            dao.createOrUpdate(updated);
            return updated;
        } catch (SQLException sqle) {
            throw new IOException("Exception updating hashtag with name: " + hashtag.getName(), sqle);
        }
    }

    @Override
    public void delete(Hashtag hashtag) throws IOException {
        try {
            // The given object is deleted directly, with no lookup first, unlike the single-entry
            // delete in the feed content store.
            databaseHelperProvider.get().getHashtagDao().delete(hashtag);
        } catch (SQLException sqle) {
            throw new IOException("Exception deleting hashtag with name: " + hashtag.getName(), sqle);
        }
    }

}
