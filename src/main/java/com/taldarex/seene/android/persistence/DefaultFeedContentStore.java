/*
 * Saves feed entries together with the objects they point at. A deep update first saves each
 * attached user, scene, album, comment, hashtag and activity through its own store and puts the
 * returned instance back on the entry. It then merges the entry into any stored row and writes it
 * with ORMLite; a shallow update does only this last step. Reads, creation and deletion work
 * directly on the FeedContent table, and every SQLException is rethrown as an IOException.
 */
package com.taldarex.seene.android.persistence;

import com.google.inject.Provider;
import com.j256.ormlite.dao.Dao;
import com.taldarex.seene.android.core.feed.FeedContent;
import com.taldarex.seene.android.util.ObjectUtils;
import com.taldarex.seene.api.Activity;
import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Hashtag;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.SceneState;
import com.taldarex.seene.api.User;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;

public class DefaultFeedContentStore implements FeedContentStore {

    private final Provider<UserStore> userStoreProvider;
    private final Provider<SceneStore> sceneStoreProvider;
    private final Provider<AlbumStore> albumStoreProvider;
    private final Provider<CommentStore> commentStoreProvider;
    private final Provider<HashtagStore> hashtagStoreProvider;
    private final Provider<ActivityStore> activityStoreProvider;
    private final Provider<DatabaseHelper> databaseHelperProvider;

    public DefaultFeedContentStore(Provider<UserStore> userStoreProvider,
            Provider<SceneStore> sceneStoreProvider,
            Provider<AlbumStore> albumStoreProvider,
            Provider<CommentStore> commentStoreProvider,
            Provider<HashtagStore> hashtagStoreProvider,
            Provider<ActivityStore> activityStoreProvider,
            Provider<DatabaseHelper> databaseHelperProvider) {

        this.userStoreProvider = userStoreProvider;
        this.sceneStoreProvider = sceneStoreProvider;
        this.albumStoreProvider = albumStoreProvider;
        this.commentStoreProvider = commentStoreProvider;
        this.hashtagStoreProvider = hashtagStoreProvider;
        this.activityStoreProvider = activityStoreProvider;
        this.databaseHelperProvider = databaseHelperProvider;
    }

    @Override
    public FeedContent get(String id) throws IOException {
        try {
            return databaseHelperProvider.get().getFeedContentDao().queryForId(id);
        } catch (SQLException sqle) {
            throw new IOException("Exception getting feed content for id: " + id, sqle);
        }
    }

    @Override
    public FeedContent createIfNotExists(FeedContent feedContent) throws IOException {
        try {
            // ORMLite's createIfNotExists returns the stored row when the id already exists, so an
            // existing entry is not changed by the argument.
            return databaseHelperProvider.get().getFeedContentDao().createIfNotExists(feedContent);
        } catch (SQLException sqle) {
            throw new IOException("Exception creating feed content with id: " + feedContent.getId(), sqle);
        }
    }

    @Override
    public FeedContent update(FeedContent feedContent) throws IOException {
        // The single-argument form is always a deep update.
        return update(feedContent, false);
    }

    @Override
    public FeedContent update(FeedContent feedContent, boolean shallow) throws IOException {
        try {
            // With shallow set, no attached object is saved and only the entry's own row is merged
            // and written.
            if (!shallow) {
                User user = feedContent.getUser();
                if (user != null) {
                    user = userStoreProvider.get().update(user);
                    feedContent.setUser(user);
                }

                Scene scene = feedContent.getScene();
                if (scene != null) {
                    if(scene.getUser() != null) {
                        // The entry's user is replaced by the scene owner, and the album and
                        // comment branches below do the same, so the last present owner wins: an
                        // entry with both a scene owner and a comment author ends up with the
                        // comment author. Owners go through createIfNotExists, so an existing user
                        // row is not updated here, unlike the user saved above.
                        feedContent.setUser(userStoreProvider.get().createIfNotExists(scene.getUser()));
                    }
                    // The online flag is derived, not copied: true only when the state equals
                    // SceneState.READY, false for any other state including null.
                    scene.setOnline(scene.getState() == SceneState.READY);

                    // Each store returns the instance it saved, which can be a different object
                    // from the one passed in, so it is set back on the entry before the entry row
                    // is written.
                    scene = sceneStoreProvider.get().update(scene);
                    feedContent.setScene(scene);
                }

                Album album = feedContent.getAlbum();
                if (album != null) {
                    if (album.getUser() != null) {
                        feedContent.setUser(userStoreProvider.get().createIfNotExists(album.getUser()));
                    }

                    album = albumStoreProvider.get().update(album);
                    feedContent.setAlbum(album);
                }

                Comment comment = feedContent.getComment();
                if (comment != null) {
                    if(comment.getUser() != null) {
                        feedContent.setUser(userStoreProvider.get().createIfNotExists(comment.getUser()));
                    }

                    comment = commentStoreProvider.get().update(comment);
                    feedContent.setComment(comment);
                }

                Hashtag hashtag = feedContent.getHashtag();
                if (hashtag != null) {
                    hashtag = hashtagStoreProvider.get().update(hashtag);
                    feedContent.setHashtag(hashtag);
                }

                Activity activity = feedContent.getActivity();
                if (activity != null) {
                    activity = activityStoreProvider.get().update(activity);
                    feedContent.setActivity(activity);
                }
            }

            Dao<FeedContent, String> dao = databaseHelperProvider.get().getFeedContentDao();

            // A stored row, if present, takes the copyNonNull result and is what gets saved and
            // returned; otherwise the argument itself is saved.
            final FeedContent current = dao.queryForId(feedContent.getId());
            final FeedContent updated;
            if (current != null) {
                ObjectUtils.copyNonNull(feedContent, current);
                updated = current;
            } else {
                updated = feedContent;
            }

            dao.createOrUpdate(updated);
            return updated;
        } catch (SQLException sqle) {
            throw new IOException("Exception updating feed content with id: " + feedContent.getId(), sqle);
        }
    }

    @Override
    public void delete(FeedContent feedContent) throws IOException {
        try {
            final Dao<FeedContent, String> dao = databaseHelperProvider.get().getFeedContentDao();

            // The entry is looked up by id and the stored row is deleted, so an entry that is not
            // stored is ignored without error.
            final FeedContent current = dao.queryForId(feedContent.getId());
            if (current != null) {
                dao.delete(current);
            }
        } catch (SQLException sqle) {
            throw new IOException("Exception deleting feed content with id: " + feedContent.getId(), sqle);
        }
    }

    @Override
    public void delete(Collection<FeedContent> feedContentList) throws IOException {
        try {
            // The collection goes straight to the DAO, with no lookup per entry.
            databaseHelperProvider.get().getFeedContentDao().delete(feedContentList);
        } catch (SQLException sqle) {
            throw new IOException("Exception deleting feed contents with size: " + feedContentList.size(), sqle);
        }
    }

}
