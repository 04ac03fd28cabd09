/*
 * Defines the SQLite schema for cached API objects as ORMLite table configs built in code, creates
 * or rebuilds the tables when Android opens or upgrades the database, and hands out one lazily
 * built DAO per entity. Table creation and DAO creation both call the same builder methods, so a
 * column added in a builder reaches both the tables and the queries. Builders call one another to
 * describe foreign fields, and a boolean flag stops that nesting after one level. onUpgrade drops
 * tables and then reruns onCreate to rebuild them from the current configs.
 */
package com.taldarex.seene.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseFieldConfig;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.j256.ormlite.table.TableUtils;
import com.taldarex.seene.android.core.feed.Feed;
import com.taldarex.seene.android.core.feed.FeedContent;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.User;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * DAO instances are held in these fields by the getters below; each starts null, is created on
     * its getter's first call, and is then reused for the helper's lifetime.
     */
    private Dao<User, Long> userDao;
    private Dao<Album, Long> albumDao;
    private Dao<Scene, String> sceneDao;
    private Dao<Hashtag, String> hashtagDao;
    private Dao<Comment, Long> commentDao;
    private Dao<Activity, Long> activityDao;
    private Dao<Feed, String> feedDao;
    private Dao<FeedContent, String> feedContentDao;

    public DatabaseHelper(Context context, String databaseName, int databaseVersion) {
        // No cursor factory is passed, so the platform's default cursors are used; databaseVersion
        // is compared by Android with the stored version to decide whether onUpgrade runs.
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource conn) {
        try {
            Timber.i("creating database %s", getDatabaseName());
            // Each builder gets true so its foreign fields carry the referenced table's config;
            // createTableIfNotExists leaves an existing table untouched, which is what lets
            // onUpgrade keep the scenes table after the version 4 step.
            TableUtils.createTableIfNotExists(conn, getUserTableConfig(true));
            TableUtils.createTableIfNotExists(conn, getSceneTableConfig(true));
            TableUtils.createTableIfNotExists(conn, getAlbumTableConfig(true));
            TableUtils.createTableIfNotExists(conn, getCommentsTableConfig(true));
            TableUtils.createTableIfNotExists(conn, getActivitiesTableConfig(true));
            // Hashtags have no foreign fields, so their builder takes no flag.
            TableUtils.createTableIfNotExists(conn, getHashtagsTableConfig());
            TableUtils.createTableIfNotExists(conn, getFeedsTableConfig(true));
            TableUtils.createTableIfNotExists(conn, getFeedContentsConfig(true));
        } catch (SQLException ex) {
            Timber.e(ex, "Couldn't create database");
            // onCreate cannot throw a checked exception, so after logging the failure is rethrown
            // unchecked and propagates to whoever opened the database.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn, int oldVer, int newVer) {
        Timber.i("upgrading database %s from version: %s to version: %s", getDatabaseName(), oldVer, newVer);
        // The branch depends only on the target version. For example, an upgrade from 3 to 4 keeps
        // pending scenes, while an upgrade from 4 to 5 takes the else branch and drops every
        // table, scenes included, so everything is rebuilt empty.
        if (newVer == 4) {
            // Delete all scenes except pending ones
            db.delete("scenes", "state<>?", new String[] {
                SceneState.PENDING.toString().toUpperCase()
            });

            // The kept scenes table gains importSource here because getSceneTableConfig includes
            // that column and onCreate's createTableIfNotExists does not alter an existing table.
            db.execSQL("ALTER TABLE scenes ADD COLUMN importSource VARCHAR");
            // The remaining tables are dropped so onCreate recreates them empty from the current
            // configs.
            db.execSQL("DROP TABLE IF EXISTS users");
            db.execSQL("DROP TABLE IF EXISTS albums");
            db.execSQL("DROP TABLE IF EXISTS comments");
            db.execSQL("DROP TABLE IF EXISTS activities");
            db.execSQL("DROP TABLE IF EXISTS hashtags");
            // This name must match the one in getFeedsTableConfig; otherwise the old feed table
            // would survive and createTableIfNotExists would skip recreating it.
            db.execSQL("DROP TABLE IF EXISTS feeeds");
            db.execSQL("DROP TABLE IF EXISTS feed_contents");
        } else {
            db.execSQL("DROP TABLE IF EXISTS users");
            db.execSQL("DROP TABLE IF EXISTS scenes");
            db.execSQL("DROP TABLE IF EXISTS albums");
            db.execSQL("DROP TABLE IF EXISTS comments");
            db.execSQL("DROP TABLE IF EXISTS activities");
            db.execSQL("DROP TABLE IF EXISTS hashtags");
            db.execSQL("DROP TABLE IF EXISTS feeeds");
            db.execSQL("DROP TABLE IF EXISTS feed_contents");
        }

        // Rebuilding through onCreate makes tables created on upgrade identical to those of a
        // fresh install.
        onCreate(db, conn);
    }

    /**
     * Builds the users config. With the flag true, coverScene gets the scenes config built with
     * false, and that nested call leaves its own user field without a table config. Trace:
     * getUserTableConfig(true) calls getSceneTableConfig(false), which returns without calling
     * back. Passing true down would make the two builders call each other without end.
     */
    private DatabaseTableConfig<User> getUserTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        // id is the primary key behind the Long-keyed lookups of getUserDao.
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("username");
        fieldConfig.setIndex(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("avatarUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("bio"));
        fieldConfig = new DatabaseFieldConfig("coverScene");
        // Only the scene's id is stored in this table; auto-refresh makes ORMLite load the full
        // scene row whenever a user is read, one extra query per non-null cover.
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getSceneTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("email"));
        fieldConfigs.add(new DatabaseFieldConfig("name"));
        fieldConfigs.add(new DatabaseFieldConfig("websiteUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("followersCount"));
        fieldConfigs.add(new DatabaseFieldConfig("followingsCount"));
        fieldConfigs.add(new DatabaseFieldConfig("following"));
        fieldConfigs.add(new DatabaseFieldConfig("blocking"));
        fieldConfigs.add(new DatabaseFieldConfig("likesReceivedCount"));
        fieldConfigs.add(new DatabaseFieldConfig("albumSubscribersCount"));
        fieldConfigs.add(new DatabaseFieldConfig("sharedAlbumsCount"));
        fieldConfigs.add(new DatabaseFieldConfig("privateProfile"));
        fieldConfigs.add(new DatabaseFieldConfig("sharedScenesCount"));
        fieldConfigs.add(new DatabaseFieldConfig("shortUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("floatingCoverScene"));
        fieldConfig = new DatabaseFieldConfig("createdAt");
        // DATE_LONG stores the Date as epoch milliseconds in a numeric column instead of ORMLite's
        // default date format; every DATE_LONG field below follows the same rule.
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("updatedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        return new DatabaseTableConfig<User>(User.class, "users", fieldConfigs);
    }

    /**
     * Builds the scenes config; with the flag true, the user foreign field nests the users config
     * built with false, ending the user/scene cycle after one level.
     */
    private DatabaseTableConfig<Scene> getSceneTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        // state is indexed; onUpgrade deletes by comparing this column's text.
        fieldConfig = new DatabaseFieldConfig("state");
        fieldConfig.setIndex(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("caption"));
        fieldConfigs.add(new DatabaseFieldConfig("posterUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("modelUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("flashLevel"));
        fieldConfigs.add(new DatabaseFieldConfig("online"));
        fieldConfigs.add(new DatabaseFieldConfig("shared"));
        fieldConfigs.add(new DatabaseFieldConfig("maxDepth"));
        fieldConfigs.add(new DatabaseFieldConfig("orientation"));
        fieldConfigs.add(new DatabaseFieldConfig("safetyLevel"));
        fieldConfigs.add(new DatabaseFieldConfig("shortUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("staffPick"));
        fieldConfigs.add(new DatabaseFieldConfig("inTimeline"));
        fieldConfigs.add(new DatabaseFieldConfig("latitude"));
        fieldConfigs.add(new DatabaseFieldConfig("longitude"));
        fieldConfigs.add(new DatabaseFieldConfig("location"));
        fieldConfigs.add(new DatabaseFieldConfig("filterCode"));
        // importSource must stay in step with the ALTER TABLE in onUpgrade, which adds it to
        // scenes tables kept across the version 4 upgrade.
        fieldConfigs.add(new DatabaseFieldConfig("importSource"));
        // shortCode gets its own index, separate from the id key.
        fieldConfig = new DatabaseFieldConfig("shortCode");
        fieldConfig.setIndex(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("secretCode"));
        fieldConfig = new DatabaseFieldConfig("user");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getUserTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("viewCount"));
        fieldConfigs.add(new DatabaseFieldConfig("likesCount"));
        fieldConfigs.add(new DatabaseFieldConfig("liked"));
        fieldConfigs.add(new DatabaseFieldConfig("commentsCount"));
        fieldConfig = new DatabaseFieldConfig("capturedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("createdAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("sharedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("updatedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("blockedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("links");
        // SERIALIZABLE stores links as a Java-serialized blob, so its type must implement
        // Serializable, and changing that class can make rows written earlier unreadable.
        fieldConfig.setDataType(DataType.SERIALIZABLE);
        fieldConfigs.add(fieldConfig);
        return new DatabaseTableConfig<Scene>(Scene.class, "scenes", fieldConfigs);
    }

    /**
     * Albums have two foreign fields, user and coverScene; both get nested configs, built with
     * false, only when the flag is true.
     */
    private DatabaseTableConfig<Album> getAlbumTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("title"));
        fieldConfigs.add(new DatabaseFieldConfig("description"));
        fieldConfigs.add(new DatabaseFieldConfig("priority"));
        fieldConfigs.add(new DatabaseFieldConfig("safetyLevel"));
        fieldConfigs.add(new DatabaseFieldConfig("scenesCount"));
        fieldConfigs.add(new DatabaseFieldConfig("shortCode"));
        fieldConfigs.add(new DatabaseFieldConfig("shortUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("subscribersCount"));
        fieldConfigs.add(new DatabaseFieldConfig("shared"));
        fieldConfigs.add(new DatabaseFieldConfig("system"));
        fieldConfigs.add(new DatabaseFieldConfig("floatingCoverScene"));
        fieldConfigs.add(new DatabaseFieldConfig("subscribed"));
        fieldConfig = new DatabaseFieldConfig("user");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getUserTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("secretCode"));
        fieldConfig = new DatabaseFieldConfig("coverScene");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getSceneTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("createdAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("updatedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("blockedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("sharedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        return new DatabaseTableConfig<Album>(Album.class, "albums", fieldConfigs);
    }

    /**
     * Hashtags are keyed by their name string, matching the String key of getHashtagDao.
     */
    private DatabaseTableConfig<Hashtag> getHashtagsTableConfig() {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("name");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("sharedScenesCount"));
        return new DatabaseTableConfig<Hashtag>(Hashtag.class, "hashtags", fieldConfigs);
    }

    /**
     * With the flag true, the user foreign field nests the users config built with false;
     * otherwise it has no table config.
     */
    private DatabaseTableConfig<Comment> getCommentsTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("body"));
        fieldConfigs.add(new DatabaseFieldConfig("createdAt"));
        fieldConfig = new DatabaseFieldConfig("user");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getUserTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("links");
        fieldConfig.setDataType(DataType.SERIALIZABLE);
        fieldConfigs.add(fieldConfig);
        return new DatabaseTableConfig<Comment>(Comment.class, "comments", fieldConfigs);
    }

    /**
     * useForeignTableConfig is not read here: activities have no foreign fields, so both values
     * give the same config.
     */
    private DatabaseTableConfig<Activity> getActivitiesTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("key"));
        fieldConfigs.add(new DatabaseFieldConfig("message"));
        fieldConfig = new DatabaseFieldConfig("links");
        fieldConfig.setDataType(DataType.SERIALIZABLE);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("leftImageUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("leftImageStyle"));
        fieldConfigs.add(new DatabaseFieldConfig("leftImageTarget"));
        fieldConfigs.add(new DatabaseFieldConfig("rightImageUrl"));
        fieldConfigs.add(new DatabaseFieldConfig("rightImageStyle"));
        fieldConfigs.add(new DatabaseFieldConfig("rightImageTarget"));
        fieldConfigs.add(new DatabaseFieldConfig("createdAt"));
        fieldConfigs.add(new DatabaseFieldConfig("updatedAt"));
        fieldConfigs.add(new DatabaseFieldConfig("unread"));
        return new DatabaseTableConfig<Activity>(Activity.class, "activities", fieldConfigs);
    }

    /**
     * contents is a foreign collection loaded eagerly, so reading a Feed also queries the
     * feed_contents rows whose feed column holds this feed's id. With the flag true the collection
     * gets the feed_contents config built with false, whose feed field then has no nested config,
     * ending the Feed and FeedContent cycle.
     */
    private DatabaseTableConfig<Feed> getFeedsTableConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("cachedLastPage"));
        fieldConfigs.add(new DatabaseFieldConfig("cachedPage"));
        fieldConfig = new DatabaseFieldConfig("firstPageRequestedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("title"));
        fieldConfig = new DatabaseFieldConfig("contents");
        fieldConfig.setForeignCollection(true);
        fieldConfig.setForeignCollectionEager(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getFeedContentsConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        // The table name here is the one onUpgrade drops, so both must change together.
        return new DatabaseTableConfig<Feed>(Feed.class, "feeeds", fieldConfigs);
    }

    /**
     * The album, hashtag, comment, activity, user and scene foreign fields always get nested
     * configs, each built with false or no flag, so only the feed field depends on the flag. None
     * of those nested builders calls back into this one, so the nesting stops after one level.
     */
    private DatabaseTableConfig<FeedContent> getFeedContentsConfig(boolean useForeignTableConfig) {
        List<DatabaseFieldConfig> fieldConfigs = new ArrayList<DatabaseFieldConfig>();
        DatabaseFieldConfig fieldConfig = new DatabaseFieldConfig("id");
        fieldConfig.setId(true);
        fieldConfig.setUnique(true);
        fieldConfigs.add(fieldConfig);
        fieldConfigs.add(new DatabaseFieldConfig("priority"));
        fieldConfig = new DatabaseFieldConfig("requestedAt");
        fieldConfig.setDataType(DataType.DATE_LONG);
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("album");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getAlbumTableConfig(false));
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("hashtag");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getHashtagsTableConfig());
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("comment");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getCommentsTableConfig(false));
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("activity");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getActivitiesTableConfig(false));
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("user");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getUserTableConfig(false));
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("scene");
        fieldConfig.setForeign(true);
        fieldConfig.setForeignAutoRefresh(true);
        fieldConfig.setForeignTableConfig(getSceneTableConfig(false));
        fieldConfigs.add(fieldConfig);
        fieldConfig = new DatabaseFieldConfig("feed");
        // feed has no auto-refresh, so a loaded FeedContent holds a Feed with only its id set, and
        // the parent is not reloaded for each content row of an eager collection.
        fieldConfig.setForeign(true);
        if (useForeignTableConfig) {
            fieldConfig.setForeignTableConfig(getFeedsTableConfig(false));
        }
        fieldConfigs.add(fieldConfig);
        return new DatabaseTableConfig<FeedContent>(FeedContent.class, "feed_contents", fieldConfigs);
    }

    /**
     * Each getter builds its DAO from the config with the flag true on first call, then returns
     * the same instance. The object cache makes rows with the same id come back as the same
     * in-memory object while cached, so changes to a returned object show in later queries before
     * they are saved.
     */
    public Dao<User, Long> getUserDao() throws SQLException {
        if (userDao == null) {
            // connectionSource is the field inherited from OrmLiteSqliteOpenHelper, available once
            // the helper is constructed.
            userDao = DaoManager.createDao(connectionSource, getUserTableConfig(true));
            userDao.setObjectCache(true);
        }

        return userDao;
    }

    public Dao<Scene, String> getSceneDao() throws SQLException {
        if (sceneDao == null) {
            sceneDao = DaoManager.createDao(connectionSource, getSceneTableConfig(true));
            sceneDao.setObjectCache(true);
        }

        return sceneDao;
    }

    public Dao<Album, Long> getAlbumDao() throws SQLException {
        if (albumDao == null) {
            albumDao = DaoManager.createDao(connectionSource, getAlbumTableConfig(true));
            albumDao.setObjectCache(true);
        }

        return albumDao;
    }

    public Dao<Hashtag, String> getHashtagDao() throws SQLException {
        if (hashtagDao == null) {
            hashtagDao = DaoManager.createDao(connectionSource, getHashtagsTableConfig());
            hashtagDao.setObjectCache(true);
        }

        return hashtagDao;
    }

    public Dao<Comment, Long> getCommentDao() throws SQLException {
        if (commentDao == null) {
            commentDao = DaoManager.createDao(connectionSource, getCommentsTableConfig(true));
            commentDao.setObjectCache(true);
        }

        return commentDao;
    }

    public Dao<Activity, Long> getActivityDao() throws SQLException {
        if (activityDao == null) {
            activityDao = DaoManager.createDao(connectionSource, getActivitiesTableConfig(true));
            activityDao.setObjectCache(true);
        }

        return activityDao;
    }

    public Dao<Feed, String> getFeedDao() throws SQLException {
        if (feedDao == null) {
            // Queries through this DAO also load each feed's contents eagerly, so the
            // feed_contents table must exist as well.
            feedDao = DaoManager.createDao(connectionSource, getFeedsTableConfig(true));
            feedDao.setObjectCache(true);
        }

        return feedDao;
    }

    public Dao<FeedContent, String> getFeedContentDao() throws SQLException {
        if (feedContentDao == null) {
            feedContentDao = DaoManager.createDao(connectionSource, getFeedContentsConfig(true));
            feedContentDao.setObjectCache(true);
        }

        return feedContentDao;
    }
}
