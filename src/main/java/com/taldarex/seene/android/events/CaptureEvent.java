/*
 * Records the start and stop of a capture session as tracking events stamped with the wall clock.
 * A stop event is computed from its start event, so the caller must keep the start instance until
 * the session ends.
 */
package com.taldarex.seene.android.events;

/**
 * A capture session: a start event, then a stop event with its duration and reason
 * (0 completed, 1 initialization failed, 2 left).
 */
public class CaptureEvent extends TrackingEvent {

    private long captureTime;
    /**
     * Both stay 0 on a start event. stopReason is stored as given, without a range check.
     */
    private int stopReason;

    public static CaptureEvent forStart() {
        return new CaptureEvent(KIND_START, System.currentTimeMillis());
    }

    public static CaptureEvent forStop(CaptureEvent start, int stopReason) {
        CaptureEvent stopEvent = new CaptureEvent(KIND_STOP, System.currentTimeMillis());
        // A start stamped at 1000 ms and a stop at 4500 ms give a captureTime of 3500 ms.
        stopEvent.captureTime = stopEvent.getTimeStamp() - start.getTimeStamp();
        stopEvent.stopReason = stopReason;
        return stopEvent;
    }

    private CaptureEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public long getCaptureTime() {
        return captureTime;
    }

    public int getStopReason() {
        return stopReason;
    }

    @Override
    public final String toString() {
        return String.format("Capture Event with type %s", eventKindName());
    }
}
