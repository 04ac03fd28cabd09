/*
 * Base tracking event made of an immutable kind string and millisecond timestamp, plus a mutable
 * map of string attributes that subclasses fill through put. Events are compared and hashed by
 * kind, timestamp and attributes only.
 */
package com.taldarex.seene.android.events;

import android.support.v4.util.ArrayMap;

import java.util.Map;

/**
 * Represents a server tracking event for user analytics, bugs/crashes, and
 * general performance.
 * <p/>
 */
public class TrackingEvent {

    public static final String KIND_START = "start";
    public static final String KIND_STOP = "stop";
    public static final String KIND_DEFAULT = "default";

    final protected String kind;

    /**
     * getAttributes returns this live map, so callers writing to it change the event's equals and
     * hashCode.
     */
    protected final Map<String, String> attributes;
    protected final long timeStamp;

    protected TrackingEvent(String kind, long timeStamp) {
        this.kind = kind;
        this.timeStamp = timeStamp;
        attributes = new ArrayMap<String, String>();
    }

    public String get(String key) {
        return attributes.get(key);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getKind() {
        return kind;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns this so calls can be chained, and subclasses override it with a narrower return
     * type.
     */
    public TrackingEvent put(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public boolean isStartEvent() {
        return KIND_START.equals(kind);
    }

    /**
     * Any kind other than start counts as stop, including KIND_DEFAULT.
     */
    public boolean isStopEvent() {
        return !isStartEvent();
    }

    /**
     * Throws IllegalStateException for any kind other than start and stop, for example
     * KIND_DEFAULT.
     */
    protected String eventKindName() {
        switch (kind) {
            case KIND_START:
                return "start";
            case KIND_STOP:
                return "stop";
            default:
                throw new IllegalStateException("Attempting to get name of unknown event kind code: " + kind);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this is an instanceof check, two different subclasses compare equal when kind,
        // timestamp and attributes match. Subclass fields are not compared.
        if (!(o instanceof TrackingEvent)) return false;

        TrackingEvent that = (TrackingEvent) o;

        if (timeStamp != that.timeStamp) return false;
        if (!attributes.equals(that.attributes)) return false;
        if (!kind.equals(that.kind)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = attributes.hashCode();
        result = 31 * result + kind.hashCode();
        // Folds the 64-bit timestamp into 32 bits by XOR of its high and low halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
        return result;
    }
}
