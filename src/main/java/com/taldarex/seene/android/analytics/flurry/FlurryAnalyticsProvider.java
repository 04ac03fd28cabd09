/*
 * Forwards the app's analytics events to the Flurry SDK through FlurryAgent. A static block
 * configures the agent when the class loads, and the constructor then initialises it with the API
 * key from the supplied properties. handleTrackingEvent checks each event's runtime type and sends
 * it to a handler for that type. Each handler maps the event's kind string to an event name from
 * FlurryEvents. For "stop" kinds, the handler sends a new attribute map holding a duration bucket
 * and a stop-reason label instead of the event's own attributes. Every Flurry event goes through
 * tagEvent, and user changes set or clear the Flurry user id.
 */
package com.taldarex.seene.android.analytics.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.taldarex.seene.android.analytics.AnalyticsProperties;
import com.taldarex.seene.android.analytics.AnalyticsProvider;
import com.taldarex.seene.android.events.ActivityLifeCycleEvent;
import com.taldarex.seene.android.events.CaptureEvent;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.OnboardingEvent;
import com.taldarex.seene.android.events.PhotoImportEvent;
import com.taldarex.seene.android.events.ReconstructionEvent;
import com.taldarex.seene.android.events.ReviewEvent;
import com.taldarex.seene.android.events.TrackingEvent;
import com.taldarex.seene.android.events.UserActionEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class FlurryAnalyticsProvider implements AnalyticsProvider {
    private static final String TAG = FlurryAnalyticsProvider.class.getSimpleName();
    /**
     * Evaluated once, when the class loads, so a later change to the log level for TAG is not
     * picked up until the process restarts.
     */
    private static final boolean LOG_ENABLED = Log.isLoggable(TAG, Log.DEBUG);
    /**
     * One minute, which is 60000 ms; it is passed to FlurryAgent below as the continue-session
     * interval.
     */
    private static final long SESSION_EXPIRY = TimeUnit.MINUTES.toMillis(1);

    static {
        // Static initialisers run when the class loads, so these settings are applied before the
        // constructor's init call; Flurry's own logging stays off whatever LOG_ENABLED is.
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.setContinueSessionMillis(SESSION_EXPIRY);
        FlurryAgent.setLogEnabled(false);
    }

    public FlurryAnalyticsProvider(Context context, AnalyticsProperties properties) {
        // properties must be non-null; its key is passed to the agent without any check.
        FlurryAgent.init(context, properties.getFlurryApiKey());
    }

    @Override
    public void flush() {
        // Nothing to flush
    }

    @Override
    public void handleActivityLifeCycleEvent(ActivityLifeCycleEvent event) {
        // Activity life cycle events are not tracked
    }

    @Override
    public void handleTrackingEvent(TrackingEvent event) {
        // Only these five subtypes are forwarded; any other TrackingEvent is dropped without
        // logging anything.
        if (event instanceof UserActionEvent) {
            handleUserActionEvent((UserActionEvent) event);
        } else if (event instanceof CaptureEvent) {
            handleCaptureEvent((CaptureEvent) event);
        } else if (event instanceof ReconstructionEvent) {
            handleReconstructionEvent((ReconstructionEvent) event);
        } else if (event instanceof ReviewEvent) {
            handleReviewEvent((ReviewEvent) event);
        } else if (event instanceof PhotoImportEvent) {
            handlePhotoImportEvent((PhotoImportEvent) event);
        }
    }

    @Override
    public void handleCurrentUserChangedEvent(CurrentUserChangedEvent event) {
        // USER_UPDATED with a null current user clears the id, just like USER_REMOVED. Otherwise
        // the id is converted with String.valueOf, so an id of 42 is sent as "42". Other kinds
        // leave the Flurry user id unchanged.
        if (event.getKind() == CurrentUserChangedEvent.USER_UPDATED) {
            String userId = null;
            if (event.getCurrentUser() != null) {
                userId = String.valueOf(event.getCurrentUser().getId());
            }
            FlurryAgent.setUserId(userId);
        } else if (event.getKind() == CurrentUserChangedEvent.USER_REMOVED) {
            FlurryAgent.setUserId(null);
        }
    }

    @Override
    public void handleOnboardingEvent(OnboardingEvent event) {
        // Other kinds are ignored. The order of the cases has no effect.
        switch (event.getKind()) {
            case OnboardingEvent.AUTH_CREDENTIALS:
                // Every onboarding case forwards the event's own attributes unchanged; only the
                // event name differs.
                tagEvent(FlurryEvents.Onboarding.AUTH_CREDENTIALS, event.getAttributes());
                break;
            case OnboardingEvent.AUTH_COMPLETE:
                tagEvent(FlurryEvents.Onboarding.AUTH_COMPLETE, event.getAttributes());
                break;
            case OnboardingEvent.ONBOARDING_COMPLETE:
                tagEvent(FlurryEvents.Onboarding.ONBOARDING_COMPLETE, event.getAttributes());
                break;
            case OnboardingEvent.PRIVACY_CLICK:
                tagEvent(FlurryEvents.Onboarding.PRIVACY_CLICK, event.getAttributes());
                break;
            case OnboardingEvent.TOS_CLICK:
                tagEvent(FlurryEvents.Onboarding.TOS_CLICK, event.getAttributes());
                break;
            case OnboardingEvent.WALKTHROUGH_SKIP:
                tagEvent(FlurryEvents.Onboarding.WALKTHROUGH_SKIP, event.getAttributes());
                break;
            case OnboardingEvent.SIGNUP_ERROR:
                tagEvent(FlurryEvents.Onboarding.SIGNUP_ERROR, event.getAttributes());
                break;
            case OnboardingEvent.AUTH_PROMPT:
                tagEvent(FlurryEvents.Onboarding.AUTH_PROMPT, event.getAttributes());
                break;
        }
    }

    /**
     * Maps a duration in milliseconds to a label. The first bound is strict (< 1000) and every
     * later bound includes its upper value. So 999 ms gives "<1sec", 1000 ms and 5000 ms give
     * "1sec to 5sec", 5001 ms gives "5sec to 10sec", and 300001 ms gives ">5min". Negative values
     * fall into "<1sec".
     */
    private String getTimeBucket(long time) {
        return time < TimeUnit.SECONDS.toMillis(1) ? FlurryEvents.BUCKET_TIME_LT1S
                : time <= TimeUnit.SECONDS.toMillis(5) ? FlurryEvents.BUCKET_TIME_EQ1S_LTEQ5S
                        : time <= TimeUnit.SECONDS.toMillis(10) ? FlurryEvents.BUCKET_TIME_EQ5S_LTEQ10S
                                : time <= TimeUnit.SECONDS.toMillis(30) ? FlurryEvents.BUCKET_TIME_EQ10S_LTEQ30S
                                        : time <= TimeUnit.SECONDS.toMillis(60) ? FlurryEvents.BUCKET_TIME_EQ30S_LTEQ60S
                                                : time <= TimeUnit.SECONDS.toMillis(120) ? FlurryEvents.BUCKET_TIME_EQ1MIN_LTEQ2MIN
                                                        : time <= TimeUnit.SECONDS.toMillis(300) ? FlurryEvents.BUCKET_TIME_EQ2MIN_LTEQ5MIN
                                                                : FlurryEvents.BUCKET_TIME_GT5MIN;
    }

    /**
     * Kinds are matched as exact strings; a kind not listed here sends nothing.
     */
    private void handleUserActionEvent(UserActionEvent event) {
        switch (event.getKind()) {
            case "scene_delete":
                tagEvent(FlurryEvents.Scene.SCENE_DELETE, event.getAttributes());
                break;
            case "scene_export":
                tagEvent(FlurryEvents.Scene.SCENE_EXPORT, event.getAttributes());
                break;
            case "scene_like":
                tagEvent(FlurryEvents.Scene.SCENE_LIKE, event.getAttributes());
                break;
            case "scene_privacy":
                tagEvent(FlurryEvents.Scene.SCENE_PRIVACY, event.getAttributes());
                // Going from offline/invalid to private/public counts as an upload
                if ((event.get("privacy_mode_from").equals("offline") ||
                        event.get("privacy_mode_from").equals(
                                "invalid"))
                        &&
                        (event.get("privacy_mode_to").equals(
                                "private") || event
                                .get("privacy_mode_to")
                                .equals("public"))) {
                    // This is sent after, and in addition to, SCENE_PRIVACY, with the same
                    // attributes. For example, "offline" to "public" produces two events, while
                    // "private" to "public" produces only one. Because equals is called on both
                    // attribute values, a scene_privacy event needs both privacy_mode_from and
                    // privacy_mode_to set.
                    tagEvent(FlurryEvents.Scene.SCENE_UPLOAD, event.getAttributes());
                }
                break;
            case "scene_unlike":
                tagEvent(FlurryEvents.Scene.SCENE_UNLIKE, event.getAttributes());
                break;
            case "scene_comment":
                tagEvent(FlurryEvents.Comment.COMMENT_CREATE, event.getAttributes());
                break;
            case "user_follow":
                tagEvent(FlurryEvents.User.USER_FOLLOW, event.getAttributes());
                break;
            case "user_unfollow":
                tagEvent(FlurryEvents.User.USER_UNFOLLOW, event.getAttributes());
                break;
            case "cardboard_click":
                tagEvent(FlurryEvents.Cardboard.CARDBOARD_CLICKED, event.getAttributes());
                break;
            case "cardboard_magnet_trigger":
                tagEvent(FlurryEvents.Cardboard.CARDBOARD_MAGNET_TRIGGERED, event.getAttributes());
                break;
        }
    }

    /**
     * "start" forwards the event's attributes as they are; "stop" sends only the time bucket and
     * stop reason; other kinds send nothing.
     */
    private void handleCaptureEvent(CaptureEvent event) {
        switch (event.getKind()) {
            case "start":
                tagEvent(FlurryEvents.Capture.CAPTURE_START, event.getAttributes());
                break;
            case "stop":
                // A fresh map, so none of the event's own attributes reach the stop event.
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put(FlurryEvents.Capture.CAPTURE_TIME,
                        getTimeBucket(event.getCaptureTime()));
                // getCaptureStopReason throws for codes outside 0 to 2, and it runs before
                // tagEvent, so no stop event is sent in that case.
                attrs.put(FlurryEvents.STOP_REASON, getCaptureStopReason(event));
                tagEvent(FlurryEvents.Capture.CAPTURE_STOP, attrs);
                // Stop reason 1: initialization failed
                if (event.getStopReason() == 1) {
                    // The same map is reused, so the failure event carries stop_reason
                    // "init_failed" and the same capture_time bucket as the stop event.
                    tagEvent(FlurryEvents.Capture.CAPTURE_FAILED, attrs);
                }
                break;
        }
    }

    /**
     * Capture codes are 0 = completed, 1 = init_failed and 2 = left. These codes differ from the
     * reconstruction and photo-import mappings below, so each event type needs its own switch.
     */
    private String getCaptureStopReason(CaptureEvent event) {
        switch (event.getStopReason()) {
            case 0:
                return FlurryEvents.COMPLETED;
            case 1:
                return FlurryEvents.Capture.INIT_FAILED;
            case 2:
                return FlurryEvents.LEFT;
            default:
                throw new IllegalArgumentException("Unexpected stop reason: "
                        + event.getStopReason());
        }
    }

    /**
     * Follows the same start/stop pattern as capture, but no extra event is sent for any stop
     * reason.
     */
    private void handleReconstructionEvent(ReconstructionEvent event) {
        switch (event.getKind()) {
            case "start":
                tagEvent(FlurryEvents.Reconstruction.RECONSTRUCTION_START, event.getAttributes());
                break;
            case "stop":
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put(FlurryEvents.Reconstruction.RECONSTRUCTION_TIME,
                        getTimeBucket(event.getReconstructionTime()));
                attrs.put(FlurryEvents.STOP_REASON, getReconstructionStopReason(event));
                tagEvent(FlurryEvents.Reconstruction.RECONSTRUCTION_STOP, attrs);
                break;
        }
    }

    /**
     * Reconstruction codes are 0 = completed, 1 = left and 2 = error; here 1 means something
     * different from capture's 1.
     */
    private String getReconstructionStopReason(ReconstructionEvent event) {
        switch (event.getStopReason()) {
            case 0:
                return FlurryEvents.COMPLETED;
            case 1:
                return FlurryEvents.LEFT;
            case 2:
                return FlurryEvents.ERROR;
            default:
                throw new IllegalArgumentException("Unexpected stop reason: "
                        + event.getStopReason());
        }
    }

    /**
     * Follows the same start/stop pattern as capture, with one extra scene-created event for an
     * accepted review.
     */
    private void handleReviewEvent(ReviewEvent event) {
        switch (event.getKind()) {
            case "start":
                tagEvent(FlurryEvents.Review.REVIEW_START, event.getAttributes());
                break;
            case "stop":
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put(FlurryEvents.Review.REVIEW_TIME,
                        getTimeBucket(event.getReviewTime()));
                attrs.put(FlurryEvents.STOP_REASON, getReviewStopReason(event));
                tagEvent(FlurryEvents.Review.REVIEW_STOP, attrs);

                // In addition to the stop event with the accepted reason,
                // record event based on privacy mode.
                if (event.getStopReason() == ReviewEvent.STOP_REASON_ACCEPT) {
                    // Only accepted reviews reach this switch. The privacy_mode attribute selects
                    // one of three scene-created events, and any other value adds nothing. Those
                    // events carry the stop map (review_time and stop_reason "accepted"), not the
                    // event's own attributes.
                    switch (event.get("privacy_mode")) {
                        case "offline":
                            tagEvent(FlurryEvents.Scene.SCENE_CREATED_OFFLINE, attrs);
                            break;
                        case "private":
                            tagEvent(FlurryEvents.Scene.SCENE_CREATED_PRIVATE, attrs);
                            break;
                        case "public":
                            tagEvent(FlurryEvents.Scene.SCENE_CREATED_PUBLIC, attrs);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Unlike the other stop-reason mappers, this one matches named ReviewEvent constants rather
     * than literal codes.
     */
    private String getReviewStopReason(ReviewEvent event) {
        switch (event.getStopReason()) {
            case ReviewEvent.STOP_REASON_ACCEPT:
                return FlurryEvents.ACCEPTED;
            case ReviewEvent.STOP_REASON_DISMISS:
                return FlurryEvents.DISMISSED;
            case ReviewEvent.STOP_REASON_LEAVE:
                return FlurryEvents.LEFT;
            default:
                throw new IllegalArgumentException("Unexpected stop reason: "
                        + event.getStopReason());
        }
    }

    /**
     * Follows the same start/stop pattern as capture and reconstruction.
     */
    private void handlePhotoImportEvent(PhotoImportEvent event) {
        switch (event.getKind()) {
            case "start":
                tagEvent(FlurryEvents.PhotoImport.PHOTO_IMPORT_START, event.getAttributes());
                break;
            case "stop":
                Map<String, String> attrs = new HashMap<String, String>();
                attrs.put(FlurryEvents.PhotoImport.PHOTO_IMPORT_TIME,
                        getTimeBucket(event.getImportTime()));
                attrs.put(FlurryEvents.STOP_REASON, getPhotoImportStopReason(event));
                tagEvent(FlurryEvents.PhotoImport.PHOTO_IMPORT_STOP, attrs);
                break;
        }
    }

    /**
     * Here 0 means error and 1 means completed, which is the reverse of what 0 means for capture
     * and reconstruction.
     */
    private String getPhotoImportStopReason(PhotoImportEvent event) {
        switch (event.getStopReason()) {
            case 0:
                return FlurryEvents.ERROR;
            case 1:
                return FlurryEvents.COMPLETED;
            default:
                throw new IllegalArgumentException("Unexpected stop reason: "
                        + event.getStopReason());
        }
    }

    /**
     * When LOG_ENABLED is set, builds one line such as "Stopped Capture with attributes [
     * capture_time:<1sec stop_reason:completed ]". Pairs appear in the map's iteration order,
     * which is unspecified for the HashMaps built in this class. params is only read when logging
     * is on.
     */
    private void logAttributes(String eventId, Map<String, String> params) {
        if (LOG_ENABLED) {
            StringBuilder stringBuilder = new StringBuilder(eventId + " with attributes [ ");
            Iterator<String> it = params.keySet().iterator();
            String current = null;
            while (it.hasNext()) {
                current = it.next();
                stringBuilder.append(current).append(":")
                        .append(params.get(current)).append(" ");
            }
            stringBuilder.append("]");
            Log.d(TAG, stringBuilder.toString());
        }
    }

    /**
     * All events reach Flurry through this method, and the debug line is written before the event
     * is sent.
     */
    private void tagEvent(String eventId, Map<String, String> params) {
        logAttributes(eventId, params);
        FlurryAgent.logEvent(eventId, params);
    }
}
