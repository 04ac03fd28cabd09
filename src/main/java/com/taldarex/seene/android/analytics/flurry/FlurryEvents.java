/*
 * Holds the string constants that the provider sends to Flurry. Top-level fields are the shared
 * stop_reason key, the stop-reason labels and the duration bucket labels. Each nested class groups
 * the event names for one feature area, and the timed areas also hold the attribute key for their
 * duration bucket. The class is final and package-private, so only code in this package can use
 * it. Changing any string changes the name that appears in Flurry for every event logged
 * afterwards.
 */
package com.taldarex.seene.android.analytics.flurry;

final class FlurryEvents {
    /**
     * Attribute key shared by all four stop events. Its value is COMPLETED, LEFT, ERROR, ACCEPTED,
     * DISMISSED or Capture.INIT_FAILED, depending on the event type and code.
     */
    static final String STOP_REASON = "stop_reason";
    static final String COMPLETED = "completed";
    static final String LEFT = "left";
    static final String ERROR = "error";
    /**
     * Bucket labels are returned only by getTimeBucket, whose comparison chain sets the real
     * order; the order of declaration here does not matter.
     */
    static final String BUCKET_TIME_EQ1MIN_LTEQ2MIN = "1min to 2min";
    static final String BUCKET_TIME_EQ2MIN_LTEQ5MIN = "2min to 5min";
    static final String BUCKET_TIME_EQ10S_LTEQ30S = "10sec to 30sec";
    static final String BUCKET_TIME_EQ5S_LTEQ10S = "5sec to 10sec";
    static final String BUCKET_TIME_EQ1S_LTEQ5S = "1sec to 5sec";
    static final String BUCKET_TIME_LT1S = "<1sec";
    static final String BUCKET_TIME_EQ30S_LTEQ60S = "30sec to 60sec";
    static final String BUCKET_TIME_GT5MIN = ">5min";
    /**
     * ACCEPTED and DISMISSED are used only as review stop reasons.
     */
    static final String ACCEPTED = "accepted";
    static final String DISMISSED = "dismissed";

    /**
     * Event names for OnboardingEvent kinds; each one is sent with the onboarding event's own
     * attributes.
     */
    static final class Onboarding {
        static final String AUTH_PROMPT = "Prompted Auth";
        static final String AUTH_CREDENTIALS = "Used Credentials";
        static final String AUTH_COMPLETE = "Completed Auth";
        static final String ONBOARDING_COMPLETE = "Completed Onboarding";
        static final String SIGNUP_ERROR = "Signup Error";
        static final String PRIVACY_CLICK = "Clicked Privacy Policy";
        static final String TOS_CLICK = "Clicked TOS";
        static final String WALKTHROUGH_SKIP = "Skipped Walkthrough";
    }

    /**
     * SCENE_UPLOAD is derived from a privacy change, and the three SCENE_CREATED names come only
     * from accepted reviews.
     */
    static final class Scene {
        static final String SCENE_LIKE = "Liked Scene";
        static final String SCENE_UNLIKE = "Unliked Scene";
        static final String SCENE_PRIVACY = "Changed Scene Privacy";
        static final String SCENE_UPLOAD = "Uploaded Scene";
        static final String SCENE_CREATED_OFFLINE = "Created Scene Offline";
        static final String SCENE_CREATED_PRIVATE = "Created Scene Private";
        static final String SCENE_CREATED_PUBLIC = "Created Scene Public";
        static final String SCENE_EXPORT = "Exported Scene";
        static final String SCENE_DELETE = "Deleted Scene";
    }

    static final class User {
        static final String USER_FOLLOW = "Followed User";
        static final String USER_UNFOLLOW = "Unfollowed User";
    }

    static final class Comment {
        static final String COMMENT_CREATE = "Created Comment";
    }

    static final class Cardboard {
        static final String CARDBOARD_CLICKED = "Clicked View in Cardboard";
        static final String CARDBOARD_MAGNET_TRIGGERED = "Triggered Cardboard Magnet";
    }

    /**
     * In each timed area, START and STOP are event names, while the *_TIME field is an attribute
     * key inside the stop map.
     */
    static final class Capture {
        static final String CAPTURE_START = "Started Capture";
        static final String CAPTURE_STOP = "Stopped Capture";
        static final String CAPTURE_FAILED = "Failed Capture";

        static final String CAPTURE_TIME = "capture_time";
        /**
         * This is a stop_reason value used only for capture code 1, not an event name.
         */
        static final String INIT_FAILED = "init_failed";
    }

    static final class Reconstruction {
        static final String RECONSTRUCTION_START = "Started Reconstruction";
        static final String RECONSTRUCTION_STOP = "Stopped Reconstruction";

        static final String RECONSTRUCTION_TIME = "reconstruction_time";
    }

    static final class Review {
        static final String REVIEW_START = "Started Review";
        static final String REVIEW_STOP = "Stopped Review";

        static final String REVIEW_TIME = "review_time";
    }

    /**
     * Its duration key is "import_time", which the stop event sends along with stop_reason.
     */
    static final class PhotoImport {
        static final String PHOTO_IMPORT_START = "Started Photo Import";
        static final String PHOTO_IMPORT_STOP = "Stopped Photo Import";

        static final String PHOTO_IMPORT_TIME = "import_time";
    }
}
