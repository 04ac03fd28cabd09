/*
 * Wraps a User as a model event, passing the user's id, a create, update or delete kind and a
 * timestamp to ModelEvent, and keeps the User for getUser.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.api.User;

/**
 * A model-based event for a {@link User} with the
 * {@link User} being event information.
 *
 */
public final class UserEvent extends ModelEvent {
    private final User user;

    public UserEvent(User user, String modelEventKind) {
        // Stamps the event with the current wall-clock time in milliseconds.
        this(user, modelEventKind, System.currentTimeMillis());
    }

    public UserEvent(User user, String modelEventKind, long timeStamp) {
        // user must be non-null, because its id is read in the super call.
        super(user.getId(), modelEventKind, timeStamp);
        this.user = user;
    }


    public static UserEvent forCreate(User user) {
        return new UserEvent(user, "create");
    }

    public static UserEvent forUpdate(User user) {
        return new UserEvent(user, "update");
    }

    public static UserEvent forDelete(User user) {
        return new UserEvent(user, "delete");
    }

    public User getUser() {
        return user;
    }
}
