package com.taldarex.seene.android.events;

import java.util.List;

/**
 * User flow events represent a series of information, typically
 * Android Activity related user flows and experience events, e.g a capture
 * session (entry to exit) or for a share session (entry to exit).
 *
 */
public class UserFlowEvent extends TrackingEvent {

    public static final String KIND_REPEAT_CAPTURE_FAIL = "repeat_capture_fail";
    private static final String KEY_ATTEMPT_COUNT = "attempt_count";

    public UserFlowEvent(String kind) {
        this(kind, System.currentTimeMillis());
    }

    public UserFlowEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    /**
     * Only the size of the list is recorded, as a decimal string; an empty list gives "0" and a
     * null list throws.
     */
    public static UserFlowEvent repeatCaptureFailureFrom(List<CaptureEvent> captureEvents) {
        return new UserFlowEvent(KIND_REPEAT_CAPTURE_FAIL)
                .put(KEY_ATTEMPT_COUNT, String.valueOf(captureEvents.size()));
    }

    @Override
    public UserFlowEvent put(String key, String value) {
        return (UserFlowEvent) super.put(key, value);
    }
}
