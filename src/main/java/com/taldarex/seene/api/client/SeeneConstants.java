/*
 * Shared constants for building Seene API calls: hosts, URL path segments, content types, date
 * patterns, charsets, timeouts, paging header and link names, query parameter names and request
 * field names. Services combine them by plain string concatenation, for example appending segments
 * to a StringBuilder, or use them as keys in parameter maps. As an interface, its fields are
 * implicitly public, static and final, so callers can reference them directly or through static
 * imports.
 */
package com.taldarex.seene.api.client;

public interface SeeneConstants {

    String SCHEME_SEENE = "seene";
    String SCHEME_OAUTH2 = "oauth2";
    String PROTOCOL_HTTPS = "https";
    String HOST_DEFAULT = "seene.co";
    String HOST_API = "api.seene.co";

    /**
     * Most segments begin with a slash so they can be appended one after another; for example
     * SEGMENT_ALBUMS, then "/" and 42, then SEGMENT_SCENE gives "/albums/42/scene".
     */
    String SEGMENT_API = "/api";
    String SEGMENT_USER = "/user";
    String SEGMENT_SCENE = "/scene";
    String SEGMENT_AUTHENTICATE = "/authenticate";
    String SEGMENT_VALIDATE = "/validate";
    String SEGMENT_UPDATE_AVATAR = "/update_avatar";
    String SEGMENT_PROFILE = "/profile";
    String SEGMENT_CURRENT_USER = "/current_user";
    String SEGMENT_SECURITY_TOKENS = "/security_tokens";
    String SEGMENT_DEVICE_TOKENS = "/device_tokens";
    String SEGMENT_SCENES = "/scenes";
    String SEGMENT_ALBUMS = "/albums";
    String SEGMENT_COVER = "/cover";
    String SEGMENT_TIMELINE = "/timeline";
    String SEGMENT_NOTIFICATIONS = "/notifications";
    String SEGMENT_ACTIVITIES = "/activities";
    String SEGMENT_USERS = "/users";
    String SEGMENT_COMMENTS = "/comments";
    String SEGMENT_MEDIA_URL = "/media_url";
    String SEGMENT_CATEGORIES = "/categories";
    String SEGMENT_LIKES = "/likes";
    String SEGMENT_FRIENDSHIPS = "/friendships";
    String SEGMENT_APPROVE = "/approve";
    String SEGMENT_IGNORE = "/ignore";
    String SEGMENT_FOLLOWING = "/followings";
    String SEGMENT_FOLLOWERS = "/followers";
    String SEGMENT_REQUESTED = "/requested";
    String SEGMENT_BLOCKED = "/blocked";
    String SEGMENT_FOLLOW = "/follow";
    String SEGMENT_FEATURED = "/featured";
    String SEGMENT_SUGGESTED = "/suggested";
    String SEGMENT_SUBSCRIPTION = "/subscription";
    String SEGMENT_SUBSCRIPTIONS = "/subscriptions";
    String SEGMENT_HOMESCREEN = "/homescreen";
    String SEGMENT_HERO_SCENE = "hero_screen";
    String SEGMENT_REPORT = "/report";
    String SEGMENT_BLOCK = "/block";
    String SEGMENT_SEARCH = "/search";
    String SEGMENT_HASHTAGS = "/hashtags";

    /**
     * Two media types separated by a comma: the versioned vendor type first, with plain JSON
     * listed as an alternative.
     */
    String CONTENT_TYPE_SCHEME_SEENE = "application/vnd.seene.co; version=3,application/json";
    String CONTENT_TYPE_JSON = "application/json";

    /**
     * SimpleDateFormat patterns: V3 adds a three-digit millisecond field, and in both the quoted T
     * and Z are written literally, so the pattern itself performs no time zone conversion.
     */
    String DATE_FORMAT_V2 = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    String DATE_FORMAT_V3 = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    String CHARSET_UTF8 = "UTF-8";
    String CHARSET_ISO_8859_1 = "ISO-8859-1";

    /**
     * Both values are in milliseconds: 15 seconds to connect and 20 seconds to read.
     */
    int CONNECT_TIMEOUT_MILLIS = 15000;
    int READ_TIMEOUT_MILLIS = 20000;

    String HEADER_API_KEY = "api_key";
    String HEADER_LINK = "Link";
    String HEADER_LAST = "X-Last";
    String HEADER_NEXT = "X-Next";

    /**
     * Relation names for paging links, alongside the X-Last and X-Next header names above;
     * META_FIRST and META_PREV complete the set further down.
     */
    String META_LAST = "last";
    String META_REL = "rel";
    String META_NEXT = "next";

    /**
     * The constant name and the value sent differ: the page size goes out under the parameter name
     * count.
     */
    String PARAM_PER_PAGE = "count";
    String PARAM_PRIVATE_ONLY = "only_private";
    String PARAM_PAGE = "page";
    String PARAM_LANGUAGE = "language";
    String PARAM_SORT = "sort";
    String PARAM_PUBLIC_ONLY = "only_public";
    String PARAM_START_PAGE = "start_page";
    String PARAM_QUERY = "query";

    /**
     * Sent by the homescreen service when it fetches a widget's contents: the widget's id and the
     * time its data was last fetched.
     */
    String PARAM_WIDGET_ID = "widget_identifier";
    String PARAM_DATA_LAST_REQUESTED_AT = "data_last_requested_at";

    String META_FIRST = "first";
    String META_PREV = "prev";

    /**
     * Keys used in request bodies and parameter maps; for example the album service sends
     * FIELD_SCENE_ID as the only entry of a single-entry map.
     */
    String FIELD_USERNAME = "username";
    String FIELD_NAME = "name";
    String FIELD_BIO = "bio";
    String FIELD_EMAIL = "email";
    String FIELD_PASSWORD = "password";
    String FIELD_AVATAR_URL = "avatar_url";
    String FIELD_WEBSITE_URL = "website_url";
    String FIELD_PRIVATE_PROFILE = "private_profile";
    String FIELD_ID = "id";
    String FIELD_FILENAME = "filename";
    String FIELD_LOCATION = "location";
    String FIELD_CAPTION = "caption";
    String FIELD_IDENTIFIER = "identifier";
    String FIELD_BODY = "body";
    String FIELD_MODEL_URL = "model_url";
    String FIELD_POSTER_URL = "poster_url";
    String FIELD_FLASH_LEVEL = "flash_level";
    String FIELD_FILTER_CODE = "filter_code";
    String FIELD_ORIENTATION = "orientation";
    String FIELD_LATITUDE = "latitude";
    String FIELD_LONGITUDE = "longitude";
    String FIELD_CAPTURED_AT = "captured_at";
    String FIELD_SHARED = "shared";
    String FIELD_IMPORT_SOURCE = "import_source";
    String FIELD_FINALIZE = "finalize";
    String FIELD_SCENE_ID = "scene_id";
    String FIELD_LAST_COMMENT_ID = "last_comment_id";
    String FIELD_HASHTAG = "hashtag";
    String FIELD_USER_ID = "user_id";

    String PARAM_MEDIA_TYPE = "media_type";
    String PARAM_INCLUDE_EMPTY = "include_empty";
}
