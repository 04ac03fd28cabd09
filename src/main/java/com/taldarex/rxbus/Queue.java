/*
 * A value key for the bus: two queues are equal when their names and event types both match, with
 * two nulls counting as equal. hashCode uses the same two fields, so equal queues find the same
 * entry in a hash map.
 */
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
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Queue)) {
            return false;
        }
        Queue<?> other = (Queue<?>) o;
        return (name == null ? other.name == null : name.equals(other.name))
                && (eventType == null ? other.eventType == null : eventType.equals(other.eventType));
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        // A null field counts as 0, so a queue with a null name hashes to its type's hash code
        // alone.
        return 31 * result + (eventType == null ? 0 : eventType.hashCode());
    }

    @Override
    public String toString() {
        // The event type is left out, so two queues that differ only in type print the same.
        return "Queue{" + name + "}";
    }
}
