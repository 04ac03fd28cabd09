/*
 * Starts a follow or unfollow request for a user and allows only one request at a time. The
 * screen's activity is held weakly through setActivity, so toggleFollow does nothing before it is
 * set or once the activity is gone. The user's current following flag decides which task runs. On
 * success, if a bus exists, a tracking event carrying the new flag, the activity's simple class
 * name and the user id is published on the TRACKING queue. Each task's onFinally clears the
 * pending-task field, which lets the next toggle run.
 */
package com.taldarex.seene.android.ui.user;

import android.app.Activity;
import android.os.Bundle;

import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.core.user.FollowUserTask;
import com.taldarex.seene.android.core.user.UnfollowUserTask;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.api.User;

import java.lang.ref.WeakReference;

/**
 * Default implementation of {@link UserActions}.
 */
public class DefaultUserActions implements UserActions {

    /**
     * Receives the tracking events; it may be null, and then success events are simply not
     * published.
     */
    private final Bus eventBus;

    /**
     * Weak so this helper never keeps a destroyed activity alive; null until setActivity is
     * called.
     */
    private WeakReference<DialogFragmentActivity> activityRef;

    /**
     * Non-null while a follow or unfollow request is pending, and cleared in the task's onFinally,
     * so it is the guard against overlapping requests.
     */
    private AccountScopedTask<User> followUserTask;

    public DefaultUserActions(Bus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void setActivity(DialogFragmentActivity activity) {
        this.activityRef = new WeakReference<DialogFragmentActivity>(activity);
    }

    /**
     * Returns null both before setActivity and after the activity has been collected, and callers
     * treat the two cases the same way.
     */
    private DialogFragmentActivity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    /**
     * These actions open no dialogs, so every result is ignored.
     */
    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
    }

    @Override
    public void toggleFollow(User user) {
        Activity activity = getActivity();
        // Without an activity there is no context for the task, so the toggle is dropped rather
        // than queued.
        if (activity == null) {
            return;
        }

        // Prevent multiple requests.
        if (followUserTask != null) {
            return;
        }

        // A null flag counts as not following; for example, a user whose isFollowing is null gets
        // a follow request.
        boolean following = user.isFollowing() != null ? user.isFollowing() : false;

        // Asynchronously send an unfollow or follow request to the service.
        if (following) {
            followUserTask = new UnfollowUserTask(activity, user) {
                @Override
                protected void onSuccess(User user) throws Exception {
                    super.onSuccess(user);
                    // The user here is the one delivered to onSuccess, not the one passed to
                    // toggleFollow, so the event reports the result's following flag.
                    if (eventBus != null)
                        eventBus.publish(EventQueue.TRACKING,
                                UserActionEvent.fromToggleFollow(user.isFollowing(),
                                        getContext().getClass().getSimpleName(),
                                        user.getId()));
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    // Clearing the field lets the next toggleFollow start a new request.
                    followUserTask = null;
                }

            };
        } else {
            followUserTask = new FollowUserTask(activity, user) {
                @Override
                protected void onSuccess(User user) throws Exception {
                    super.onSuccess(user);
                    if (eventBus != null)
                        eventBus.publish(EventQueue.TRACKING,
                                UserActionEvent.fromToggleFollow(user.isFollowing(),
                                        getContext().getClass().getSimpleName(),
                                        user.getId()));
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    followUserTask = null;
                }
            };
        }
        // Returns at once; the result comes later through the overridden callbacks.
        followUserTask.execute();
    }

}
