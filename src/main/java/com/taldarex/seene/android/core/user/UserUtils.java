package com.taldarex.seene.android.core.user;

import android.net.Uri;

import com.taldarex.seene.api.ResponseFormat;
import com.taldarex.seene.api.User;

/**
 * Helpers for users.
 */
public class UserUtils {

    /**
     * From this many followers on, a user's follower and following counts are not shown.
     */
    private static final int SUPER_USER_FOLLOWERS_COUNT = 100000;

    private UserUtils() {
    }

    /**
     * Indicates whether a user is complete or only partially retrieved.
     */
    public static boolean isComplete(User user) {
        // A null user, a missing id or the SHORT format each make the user incomplete.
        return user != null
                && user.getId() != null
                && user.getFormat() != ResponseFormat.SHORT;
    }

    /**
     * A super user is one followed by so many users that its counts are not shown.
     */
    public static boolean isSuper(User user) {
        // The user must not be null. A null count is never super. 100000 followers is super, 99999
        // is not.
        return user.getFollowersCount() != null
                && user.getFollowersCount() >= SUPER_USER_FOLLOWERS_COUNT;
    }

    /**
     * The file name of an uploaded avatar's URL: its last path segment.
     */
    public static String avatarFilenameFrom(String avatarUrl) {
        // For a path ending in ".../avatars/abc.jpg" this returns "abc.jpg".
        return Uri.parse(avatarUrl).getLastPathSegment();
    }
}
