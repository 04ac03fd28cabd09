/*
 * Base class for SceneService, SearchService and SecurityService: it passes the ApiClient up to
 * ApiService and supplies argument checks. Each check throws IllegalArgumentException on a bad
 * value and otherwise returns its argument unchanged, so callers write x = checkX(x) before
 * building a path. String checks reject null and empty but accept whitespace. Numeric ids reject
 * negatives and accept zero, and object checks reject only null.
 */
package com.taldarex.seene.api.service.seene;

import com.taldarex.seene.api.Album;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.client.ApiClient;
import com.taldarex.seene.api.service.ApiService;
import com.taldarex.seene.api.widget.Widget;

public abstract class SeeneService extends ApiService {

    public SeeneService(ApiClient client) {
        super(client);
    }

    protected static String checkSceneId(String sceneId) {
        if (sceneId == null) {
            throw new IllegalArgumentException("Scene id cannot be null");
        } else if (sceneId.length() == 0) {
            throw new IllegalArgumentException("Scene id cannot be empty");
        }
        return sceneId;
    }

    protected static Scene checkScene(Scene scene) {
        if (scene == null) {
            throw new IllegalArgumentException("Scene cannot be null");
        }
        return scene;
    }

    /**
     * Zero passes; only negative ids fail, so -1 throws.
     */
    protected static long checkCommentId(long commentId) {
        if (commentId < 0) {
            throw new IllegalArgumentException("Comment id cannot be less than 0");
        }
        return commentId;
    }

    protected static long checkUserId(long userId) {
        if (userId < 0) {
            throw new IllegalArgumentException("User id cannot be less than 0");
        }
        return userId;
    }

    protected static String checkUsername(String username) {
        if (username == null) {
            throw new IllegalArgumentException("Username cannot be null");
        } else if (username.length() == 0) {
            throw new IllegalArgumentException("Username cannot be empty");
        }
        return username;
    }

    protected static User checkUser(User user) {
        if (user == null) {
            throw new IllegalArgumentException("User cannot be null");
        }

        return user;
    }

    protected static String checkHashtag(String hashtag) {
        if (hashtag == null) {
            throw new IllegalArgumentException("Hashtag cannot be null");
        } else if (hashtag.length() == 0) {
            throw new IllegalArgumentException("Hashtag cannot be empty");
        }
        return hashtag;
    }

    protected static long checkAlbumId(long albumId) {
        if (albumId < 0) {
            throw new IllegalArgumentException("Album id cannot be less than 0");
        }
        return albumId;
    }

    /**
     * Unlike the other string checks, null and empty share one combined message here.
     */
    protected static String checkAlbumShortCode(String albumShortCode) {
        if (albumShortCode == null || albumShortCode.isEmpty()) {
            throw new IllegalArgumentException("Album shortCode cannot be null or empty");
        }
        return albumShortCode;
    }

    protected static Album checkAlbum(Album album) {
        if (album == null) {
            throw new IllegalArgumentException("Album cannot be null");
        }
        return album;
    }

    protected static String checkQuery(String query) {
        if (query == null) {
            throw new IllegalArgumentException("Query cannot be null");
        } else if (query.length() == 0) {
            throw new IllegalArgumentException("Query cannot be empty");
        }
        return query;
    }

    protected static Widget checkWidget(Widget widget) {
        if (widget == null) {
            throw new IllegalArgumentException("Widget cannot be null");
        }
        return widget;
    }
}
