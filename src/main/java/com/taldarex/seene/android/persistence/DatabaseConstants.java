/*
 * Holds the database file name and version, together with the string names for tables, for the
 * user, scene and feed id columns, and for record fields. Fields of an interface are implicitly
 * public, static and final, so any class that implements it can use them without a prefix. They
 * are compile-time constants, so javac copies each value into every class that reads it, and those
 * classes must be recompiled after a value changes.
 */
package com.taldarex.seene.android.persistence;

public interface DatabaseConstants {

    static final String DB_NAME = "seene.db";
    static final int DB_VERSION = 4;

    /**
     * Table names, all plain lower-case words.
     */
    static final String TABLE_USERS = "users";
    static final String TABLE_SCENES = "scenes";
    static final String TABLE_ALBUMS = "albums";
    static final String TABLE_FEED_CONTENTS = "feed_contents";
    static final String TABLE_ACTIVITIES = "activities";
    static final String TABLE_COMMENTS = "comments";
    static final String TABLE_FEEDS = "feeeds";
    static final String TABLE_HASHTAGS = "hashtags";

    /**
     * Id column names in snake_case with an _id suffix, unlike the camelCase FIELD_ values below.
     */
    static final String COL_USER_ID = "user_id";
    static final String COL_SCENE_ID = "scene_id";
    static final String COL_FEED_ID = "feed_id";

    /**
     * Field names in camelCase; wherever one is used as a name, its exact spelling and case are
     * what must match.
     */
    static final String FIELD_ID = "id";
    static final String FIELD_KEY = "key";
    static final String FIELD_NAME = "name";
    static final String FIELD_TITLE = "title";
    static final String FIELD_DESCRIPTION = "description";
    static final String FIELD_STATE = "state";
    static final String FIELD_MESSAGE = "message";
    static final String FIELD_SHORT_CODE = "shortCode";
    static final String FIELD_LINKS = "links";
    static final String FIELD_BODY = "body";
    static final String FIELD_CONTENTS = "contents";
    static final String FIELD_POSTER_URL = "posterUrl";
    static final String FIELD_VISIBLE = "visible";
    static final String FIELD_PRIORITY = "priority";
    static final String FIELD_ORIENTATION = "orientation";
    static final String FIELD_MAX_DEPTH = "maxDepth";
    static final String FIELD_LEFT_IMAGE_URL = "leftImageUrl";
    static final String FIELD_RIGHT_IMAGE_URL = "rightImageUrl";

    /**
     * More scene and user attributes: location, image targets and styles, filter, flash, caption
     * and capture time.
     */
    static final String FIELD_IN_TIMELINE = "inTimeline";
    static final String FIELD_ONLINE = "online";
    static final String FIELD_LATITUDE = "latitude";
    static final String FIELD_LONGITUDE = "longitude";
    static final String FIELD_LOCATION = "location";
    static final String FIELD_IMPORT_SOURCE = "importSource";
    static final String FIELD_VIEW_COUNT = "viewCount";
    static final String FIELD_LEFT_IMAGE_TARGET = "leftImageTarget";
    static final String FIELD_LEFT_IMAGE_STYLE = "leftImageStyle";
    static final String FIELD_RIGHT_IMAGE_TARGET = "rightImageTarget";
    static final String FIELD_RIGHT_IMAGE_STYLE = "rightImageStyle";
    static final String FIELD_FILTER_CODE = "filterCode";
    static final String FIELD_FLASH_LEVEL = "flashLevel";
    static final String FIELD_ALBUM_SUBSCRIBERS_COUNT = "albumSubscribersCount";
    static final String FIELD_CAPTION = "caption";
    static final String FIELD_SECRET_CODE = "secretCode";
    static final String FIELD_CAPTURED_AT = "capturedAt";

    /**
     * Subscription flag, kept apart from the counts and timestamps.
     */
    static final String FIELD_SUBSCRIBED = "subscribed";

    static final String FIELD_COMMENT = "comment";
    static final String FIELD_HASHTAG = "hashtag";
    static final String FIELD_SCENE = "scene";
    static final String FIELD_USER = "user";
    static final String FIELD_ALBUM = "album";
    static final String FIELD_FLOATING_COVER_SCENE = "floatingCoverScene";
    static final String FIELD_COVER_SCENE = "coverScene";
    /**
     * Timestamp fields; each value ends in At.
     */
    static final String FIELD_CREATED_AT = "createdAt";
    static final String FIELD_UPDATED_AT = "updatedAt";
    static final String FIELD_REQUESTED_AT = "requestedAt";
    static final String FIELD_SHARED_AT = "sharedAt";
    static final String FIELD_BLOCKED_AT = "blockedAt";

    /**
     * Feed and activity fields, including the system and unread flags.
     */
    static final String FIELD_FEED = "feed";
    static final String FIELD_ACTIVITY = "activity";
    static final String FIELD_SYSTEM = "system";
    static final String FIELD_UNREAD = "unread";

    /**
     * Comment and like counters.
     */
    static final String FIELD_COMMENTS_COUNT = "commentsCount";
    static final String FIELD_LIKES_COUNT = "likesCount";

    static final String FIELD_EMAIL = "email";
    static final String FIELD_USERNAME = "username";
    static final String FIELD_LIKED = "liked";

    /**
     * Profile counters and attributes; each counter's value ends in Count, as in the counters
     * above.
     */
    static final String FIELD_SCENES_COUNT = "scenesCount";
    static final String FIELD_SUBSCRIBERS_COUNT = "subscribersCount";
    static final String FIELD_SHARED_ALBUMS_COUNT = "sharedAlbumsCount";
    static final String FIELD_SHARED_SCENES_COUNT = "sharedScenesCount";
    static final String FIELD_FOLLOWERS_COUNT = "followersCount";
    static final String FIELD_FOLLOWINGS_COUNT = "followingsCount";
    static final String FIELD_LIKES_RECEIVED_COUNT = "likesReceivedCount";
    static final String FIELD_WEBSITE_URL = "websiteUrl";
    static final String FIELD_AVATAR_URL = "avatarUrl";
    static final String FIELD_BIO = "bio";
    static final String FIELD_PRIVATE_PROFILE = "privateProfile";
    static final String FIELD_FOLLOWING = "following";
    static final String FIELD_BLOCKING = "blocking";
    static final String FIELD_SHORT_URL = "shortUrl";
    static final String FIELD_STAFF_PICK = "staffPick";
    static final String FIELD_SHARED = "shared";

    static final String FIELD_MODEL_URL = "modelUrl";

    static final String FIELD_SAFETY_LEVEL = "safetyLevel";

    /**
     * Has the same value as TABLE_SCENES, so the string "scenes" can be reached through either
     * constant.
     */
    static final String FIELD_SCENES = "scenes";

    /**
     * Names for the cached page, the last cached page and the time the first page was requested.
     */
    static final String FIELD_CACHED_PAGE = "cachedPage";
    static final String FIELD_CACHED_LAST_PAGE = "cachedLastPage";
    static final String FIELD_FIRST_PAGE_REQUESTED_AT = "firstPageRequestedAt";
}
