/*
 * Builds review-session tracking events as a start/stop pair. forStart stamps the current time,
 * and a forStop overload later takes that start event and derives the elapsed review time from the
 * two timestamps. The shorter forStop overloads chain down to the four-argument one, which
 * defaults depth to false and privacy mode to null. That one keeps stop reason, review time and
 * depth as fields, and also writes depth and, when given, privacy mode into the inherited string
 * attribute map.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.android.core.scene.ScenePrivacyMode;

/**
 * @see TrackingEvent
 */
public class ReviewEvent extends TrackingEvent {

    // Privacy mode related attributes.
    public static final String KEY_PRIVACY_MODE = "privacy_mode";

    public static final String PUBLIC = "public";
    public static final String PRIVATE = "private";
    public static final String OFFLINE = "offline";
    public static final String INVALID = "invalid";

    // Depth enablement related attributes.
    public static final String KEY_DEPTH_ENABLED = "depth_enabled";

    public static final int STOP_REASON_ACCEPT = 0;
    public static final int STOP_REASON_DISMISS = 1;
    public static final int STOP_REASON_LEAVE = 3;

    private long reviewTime;
    private int stopReason;
    private boolean depthEnabled;

    public static ReviewEvent forStart() {
        return new ReviewEvent(KIND_START, System.currentTimeMillis());
    }

    public static ReviewEvent forStop(ReviewEvent start, int stopReason) {
        return forStop(start, stopReason, false);
    }

    public static ReviewEvent forStop(ReviewEvent start, int stopReason, boolean depthEnabled) {
        return forStop(start, stopReason, depthEnabled, null);
    }

    public static ReviewEvent forStop(ReviewEvent start, int stopReason, boolean depthEnabled,
            ScenePrivacyMode scenePrivacyMode) {
        ReviewEvent stopEvent = new ReviewEvent(KIND_STOP, System.currentTimeMillis());
        // Elapsed time in milliseconds: a start stamped 1000 and a stop stamped 4500 give 3500.
        // start must be non-null because its timestamp is read here.
        stopEvent.setReviewTime(stopEvent.getTimeStamp() - start.getTimeStamp());
        stopEvent.setStopReason(stopReason);
        stopEvent.setDepthEnabled(depthEnabled);
        // Stored as the text "true" or "false", so this attribute is present on every stop event,
        // unlike privacy mode.
        stopEvent.put(KEY_DEPTH_ENABLED, String.valueOf(depthEnabled));
        // The null check is needed because scenePrivacyModeTitle switches on the enum, and a
        // switch on a null enum throws NullPointerException.
        if (scenePrivacyMode != null) {
            stopEvent.put(KEY_PRIVACY_MODE, scenePrivacyModeTitle(scenePrivacyMode));
        }
        return stopEvent;
    }

    private ReviewEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public long getReviewTime() {
        return reviewTime;
    }

    public void setReviewTime(long reviewTime) {
        this.reviewTime = reviewTime;
    }

    public int getStopReason() {
        return stopReason;
    }

    public void setStopReason(int stopReason) {
        this.stopReason = stopReason;
    }

    public boolean isDepthEnabled() {
        return depthEnabled;
    }

    public void setDepthEnabled(boolean depthEnabled) {
        this.depthEnabled = depthEnabled;
    }

    /**
     * Maps each enum constant to the string the attributes use, and any constant other than the
     * three listed becomes INVALID.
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


    /**
     * eventKindName throws for kinds other than start and stop, but the private constructor is
     * only called here with KIND_START or KIND_STOP.
     */
    @Override
    public final String toString() {
        return String.format("Review Event with type %s", eventKindName());
    }
}
