/*
 * Builds UI action tracking events through static factories. Each factory chooses a kind code and
 * fills the attribute map with context, scene or user ids, content type or privacy modes. The
 * covariant put override lets every factory chain puts onto a new event and still return
 * UserActionEvent. Privacy enum values become lowercase strings before storage, and toString
 * prints the kind with the whole attribute map.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.android.core.scene.ScenePrivacyMode;

/**
 * UI events represent user actions that are UI related, e.g. a simple tap
 * action.
 *
 */
public final class UserActionEvent extends TrackingEvent {
    // UI action event kind codes.
    public static final String KIND_SCENE_COMMENT = "scene_comment";
    public static final String KIND_SCENE_LIKE = "scene_like";
    public static final String KIND_SCENE_UNLIKE = "scene_unlike";
    public static final String KIND_USER_FOLLOW = "user_follow";
    public static final String KIND_USER_UNFOLLOW = "user_unfollow";
    public static final String KIND_SCENE_EXPORT = "scene_export";
    public static final String KIND_PHOTO_IMPORT = "photo_import";
    public static final String KIND_SCENE_DELETE = "scene_delete";
    public static final String KIND_SCENE_PRIVACY = "scene_privacy";
    public static final String KIND_CARDBOARD_CLICK = "cardboard_click";
    public static final String KIND_CARDBOARD_MAGNET_TRIGGER = "cardboard_magnet_trigger";

    // Attribute keys.
    public static final String KEY_CONTENT_TYPE = "content_type";
    public static final String KEY_METHOD = "method";
    public static final String KEY_CONTEXT = "context";
    public static final String KEY_SCENE_ID = "scene_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PRIVACY_MODE_FROM = "privacy_mode_from";
    public static final String KEY_PRIVACY_MODE_TO = "privacy_mode_to";

    // Privacy mode attribute values.
    public static final String PUBLIC = "public";
    public static final String PRIVATE = "private";
    public static final String OFFLINE = "offline";
    public static final String INVALID = "invalid";


    /**
     * Stamps the event with the current time. Both constructors are private, so events come only
     * from the factories.
     */
    private UserActionEvent(String kind) {
        this(kind, System.currentTimeMillis());
    }

    private UserActionEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public static UserActionEvent fromComment(String context, String sceneId) {
        return new UserActionEvent(KIND_SCENE_COMMENT)
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    public static UserActionEvent fromToggleLike(boolean liked, String context, String sceneId) {
        // The kind carries the direction: liked true gives scene_like and false gives
        // scene_unlike, with the same attributes either way.
        String kind = liked ? KIND_SCENE_LIKE : KIND_SCENE_UNLIKE;
        return new UserActionEvent(kind)
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    public static UserActionEvent fromToggleFollow(boolean toFollow, String context, Long userId) {
        // toFollow true gives user_follow and false gives user_unfollow.
        String kind = toFollow ? KIND_USER_FOLLOW : KIND_USER_UNFOLLOW;
        return new UserActionEvent(kind)
                .put(KEY_CONTEXT, context)
                .put(KEY_USER_ID, String.valueOf(userId));
    }

    public static UserActionEvent fromSceneExport(String contentType, String context, String sceneId) {
        return new UserActionEvent(KIND_SCENE_EXPORT)
                .put(KEY_CONTENT_TYPE, contentType)
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    public static UserActionEvent fromSceneDelete(String context, String sceneId) {
        return new UserActionEvent(KIND_SCENE_DELETE)
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    /**
     * from and to must be non-null, because scenePrivacyModeTitle switches on them and a switch on
     * a null enum throws NullPointerException.
     */
    public static UserActionEvent fromScenePrivacy(
            ScenePrivacyMode from, ScenePrivacyMode to, String context, String sceneId) {
        return new UserActionEvent(KIND_SCENE_PRIVACY)
                .put(KEY_PRIVACY_MODE_FROM, scenePrivacyModeTitle(from))
                .put(KEY_PRIVACY_MODE_TO, scenePrivacyModeTitle(to))
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    /**
     * Same mapping as in ReviewEvent: any constant other than PUBLIC, PRIVATE or OFFLINE becomes
     * INVALID.
     */
    private static String scenePrivacyModeTitle(ScenePrivacyMode scenePrivacyMode) {
        switch (scenePrivacyMode) {
            case PUBLIC:
                return PUBLIC;
            case PRIVATE:
                return PRIVATE;
            case OFFLINE:
                return OFFLINE;
            default:
                return INVALID;
        }
    }

    public static UserActionEvent fromCardboardClick(String context) {
        return new UserActionEvent(KIND_CARDBOARD_CLICK)
                .put(KEY_CONTEXT, context);
    }

    /**
     * Only the kind and timestamp are set, and no attributes are added.
     */
    public static UserActionEvent fromCardboardMagnetTrigger() {
        return new UserActionEvent(KIND_CARDBOARD_MAGNET_TRIGGER);
    }

    public static UserActionEvent fromPhotoImport(String contentType, String context, String sceneId) {
        return new UserActionEvent(KIND_PHOTO_IMPORT)
                .put(KEY_CONTENT_TYPE, contentType)
                .put(KEY_CONTEXT, context)
                .put(KEY_SCENE_ID, sceneId);
    }

    /**
     * Narrowing the return type lets factory chains such as new
     * UserActionEvent(kind).put(...).put(...) yield UserActionEvent directly. The cast always
     * holds because super.put returns this.
     */
    @Override
    public final UserActionEvent put(String key, String value) {
        return (UserActionEvent) super.put(key, value);
    }

    /**
     * Prints the raw kind rather than calling eventKindName. That matters because none of this
     * class's kinds are start or stop, so eventKindName would throw for every one of them.
     */
    @Override
    public final String toString() {
        return String.format("UI Event with kind %s and attributes %s", kind, attributes.toString());
    }
}
