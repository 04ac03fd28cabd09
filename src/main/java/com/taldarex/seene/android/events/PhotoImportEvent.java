/*
 * Times a photo import as a pair of events. forStart stamps the current time; forStop stamps its
 * own time and stores the difference from the given start event, together with the caller's stop
 * reason.
 */
package com.taldarex.seene.android.events;

/**
 * A photo import: a start event, then a stop event with its duration and reason
 * (0 error, 1 completed).
 */
public class PhotoImportEvent extends TrackingEvent {

    private long importTime;
    private int stopReason;

    public static PhotoImportEvent forStart() {
        return new PhotoImportEvent(KIND_START, System.currentTimeMillis());
    }

    public static PhotoImportEvent forStop(PhotoImportEvent start, int stopReason) {
        PhotoImportEvent stopEvent = new PhotoImportEvent(KIND_STOP, System.currentTimeMillis());
        // The difference of the two timestamps, for example a start of 1000 and a stop of 4500
        // give 3500. A null start throws NullPointerException.
        stopEvent.importTime = stopEvent.getTimeStamp() - start.getTimeStamp();
        stopEvent.stopReason = stopReason;
        return stopEvent;
    }

    private PhotoImportEvent(String kind, long timeStamp) {
        super(kind, timeStamp);
    }

    public long getImportTime() {
        return importTime;
    }

    public int getStopReason() {
        return stopReason;
    }

    @Override
    public final String toString() {
        return String.format("Photo Import Event with type %s", eventKindName());
    }
}
