/*
 * Holds string constants for talking to the HTTP API: path segments, query parameter names, entity
 * field names and one short prefix. The class cannot be instantiated, so every value is read
 * statically.
 */
package com.taldarex.seene.api.client;

/**
 * A set of miscellaneous constants used while communicating with Seene API.
 */
public class SeeneApiConstants {
  /**
   * Unlike the path segments this value has no leading slash; how it is combined with other text
   * is up to its callers.
   */
  public static final String PREFIX_SHORT_CODE = "_";

  /* HTTP endpoint path segments */
  public static final String SEGMENT_SCENE = "/scene";
  /**
   * Every segment value begins with "/", so segments join by plain concatenation, e.g.
   * SEGMENT_SCENE + SEGMENT_COMMENTS gives "/scene/comments"; inserting another separator would
   * double the slash.
   */
  public static final String SEGMENT_AUTHENTICATE = "/authenticate";
  public static final String SEGMENT_BLOCKED = "/blocked";
  public static final String SEGMENT_COMMENTS = "/comments";
  public static final String SEGMENT_IGNORE = "/ignore";
  public static final String SEGMENT_REPORT = "/report";
  public static final String SEGMENT_FEATURED = "/featured";
  public static final String SEGMENT_HOMESCREEN = "/homescreen";
  public static final String SEGMENT_LIKES = "/likes";
  public static final String SEGMENT_REQUESTED = "/requested";
  public static final String SEGMENT_SUGGESTED = "/suggested";
  public static final String SEGMENT_TIMELINE = "/timeline";
  public static final String SEGMENT_ACTIVITIES = "/activities";
  public static final String SEGMENT_FOLLOW = "/follow";
  public static final String SEGMENT_FOLLOWERS = "/followers";
  /**
   * The value is "/followings" with a trailing s, so match paths against the value rather than the
   * constant name.
   */
  public static final String SEGMENT_FOLLOWING = "/followings";
  public static final String SEGMENT_SCENES = "/scenes";
  public static final String SEGMENT_CURRENT_USER = "/current_user";
  public static final String SEGMENT_PROFILE = "/profile";
  /**
   * Multi-word segments use underscores rather than hyphens, as in "/update_avatar",
   * "/current_user" and "/secure_upload_urls".
   */
  public static final String SEGMENT_UPDATE_AVATAR = "/update_avatar";
  public static final String SEGMENT_USER = "/user";
  public static final String SEGMENT_BLOCK = "/block";
  public static final String SEGMENT_USERS = "/users";
  public static final String SEGMENT_VALIDATE = "/validate";
  public static final String SEGMENT_SUBSCRIPTION = "/subscription";
  public static final String SEGMENT_SUBSCRIPTIONS = "/subscriptions";
  public static final String SEGMENT_HASHTAGS = "/hashtags";
  public static final String SEGMENT_MEDIA_URL = "/media_url";
  public static final String SEGMENT_SECURE_UPLOAD_URLS = "/secure_upload_urls";
  public static final String SEGMENT_COVER = "/cover";
  public static final String SEGMENT_ALBUMS = "/albums";
  public static final String SEGMENT_SEARCH = "/search";
  public static final String SEGMENT_APPROVE = "/approve";

  /* HTTP request param names */
  public static final String PARAM_MEDIA_TYPE = "media_type";
  /**
   * Parameter names are lower_snake_case, the same style the LOWER_CASE_WITH_UNDERSCORES naming
   * policy of this package's Gson formatters produces.
   */
  public static final String PARAM_INCLUDE_EMPTY = "include_empty";
  public static final String PARAM_DATA_LAST_REQUESTED_AT = "data_last_requested_at";
  /**
   * The constant says ID but the name sent is "widget_identifier".
   */
  public static final String PARAM_WIDGET_ID = "widget_identifier";
  /**
   * Word order differs between constant and value here: PARAM_PUBLIC_ONLY sends "only_public" and
   * PARAM_PRIVATE_ONLY sends "only_private".
   */
  public static final String PARAM_PUBLIC_ONLY = "only_public";
  public static final String PARAM_PRIVATE_ONLY = "only_private";

  /* HTTP entity field names */
  public static final String FIELD_BODY = "body";
  /**
   * Entity field names are lower_snake_case keys, so a Java field such as avatarUrl would map to
   * "avatar_url" under that naming policy.
   */
  public static final String FIELD_TITLE = "title";
  public static final String FIELD_EMAIL = "email";
  public static final String FIELD_NAME = "name";
  public static final String FIELD_CAPTION = "caption";
  public static final String FIELD_FILENAME = "filename";
  public static final String FIELD_USERNAME = "username";
  public static final String FIELD_PASSWORD = "password";
  public static final String FIELD_SCENE_ID = "scene_id";
  public static final String FIELD_BIO = "bio";
  public static final String FIELD_WEBSITE_URL = "website_url";
  public static final String FIELD_IMPORT_SOURCE = "import_source";
  public static final String FIELD_DESCRIPTION = "description";
  public static final String FIELD_CAPTURED_AT = "captured_at";
  public static final String FIELD_LATITUDE = "latitude";
  public static final String FIELD_LONGITUDE = "longitude";
  public static final String FIELD_AVATAR_FILENAME = "avatar_filename";
  public static final String FIELD_AVATAR_URL = "avatar_url";
  public static final String FIELD_LAST_COMMENT_ID = "last_comment_id";
  public static final String FIELD_LOCATION = "location";
  public static final String FIELD_MODEL_URL = "model_url";
  public static final String FIELD_SHARED = "shared";
  public static final String FIELD_FILTER_CODE = "filter_code";
  public static final String FIELD_PRIVATE_PROFILE = "private_profile";
  /**
   * "id" and "identifier" are separate keys and cannot be swapped for one another.
   */
  public static final String FIELD_ID = "id";
  public static final String FIELD_IDENTIFIER = "identifier";
  public static final String FIELD_FINALIZE = "finalize";
  public static final String FIELD_POSTER_URL = "poster_url";
  public static final String FIELD_ORIENTATION = "orientation";
  public static final String FIELD_FLASH_LEVEL = "flash_level";

  /**
   * Throwing AssertionError also stops instantiation through reflection, which can get past the
   * private modifier.
   */
  private SeeneApiConstants() {
    throw new AssertionError("No instances");
  }
}
