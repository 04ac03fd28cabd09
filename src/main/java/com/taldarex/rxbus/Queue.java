package com.taldarex.rxbus;

/**
 * A typed key of the {@link Bus}: every message published to a queue is of its event type.
 */
public final class Queue<T> {

    public final String name;
    public final Class<T> eventType;

    private Queue(String name, Class<T> eventType) {
        this.name = name;
        this.eventType = eventType;
    }

    public static <T> Queue<T> of(String name, Class<T> eventType) {
        return new Queue<T>(name, eventType);
    }

    @Override
    public String toString() {
        return "Queue{" + name + "}";
    }
}
