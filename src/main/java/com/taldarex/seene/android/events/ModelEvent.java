package com.taldarex.seene.android.events;

/**
 * An event about one model object: its id, and what happened to it ("create", "update" or
 * "delete").
 */
public class ModelEvent {

    private final Object id;
    private final String kind;
    private final long timeStamp;

    /**
     * Protected, so only subclasses make these events. The id is an Object, so any key type fits.
     */
    protected ModelEvent(Object id, String kind, long timeStamp) {
        this.id = id;
        this.kind = kind;
        this.timeStamp = timeStamp;
    }

    public Object getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
