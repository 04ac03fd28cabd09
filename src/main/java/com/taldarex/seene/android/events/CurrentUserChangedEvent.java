/*
 * An immutable notice that the signed-in user changed. It can only be made through its two
 * factories.
 */
package com.taldarex.seene.android.events;

import com.taldarex.seene.api.User;

/**
 * The signed-in user changed: kind 0 when a user signed in, kind 1 when the user signed out.
 */
public final class CurrentUserChangedEvent {

    public static final int USER_UPDATED = 0;
    public static final int USER_REMOVED = 1;

    private final int kind;
    private final User currentUser;

    private CurrentUserChangedEvent(int kind, User currentUser) {
        this.kind = kind;
        this.currentUser = currentUser;
    }

    /**
     * The user is stored as given, with no null check.
     */
    public static CurrentUserChangedEvent forUserUpdated(User user) {
        return new CurrentUserChangedEvent(USER_UPDATED, user);
    }

    /**
     * A logout event carries no user, so getCurrentUser returns null when the kind is
     * USER_REMOVED.
     */
    public static CurrentUserChangedEvent forLogout() {
        return new CurrentUserChangedEvent(USER_REMOVED, null);
    }

    public int getKind() {
        return kind;
    }

    public User getCurrentUser() {
        return currentUser;
    }
}
