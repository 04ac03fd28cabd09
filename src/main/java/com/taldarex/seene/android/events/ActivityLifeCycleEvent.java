/*
 * An immutable event value naming an activity class and the lifecycle callback it reached. The
 * private constructor means the three static factories are the only way to make one, and each
 * fixes kind to one of the three constants.
 */
package com.taldarex.seene.android.events;

import android.app.Activity;

/**
 * An activity was created, resumed or paused.
 */
public final class ActivityLifeCycleEvent {

    /**
     * Kind codes returned by getKind: 0 for create, 1 for resume, 2 for pause.
     */
    public static final int ON_CREATE = 0;
    public static final int ON_RESUME = 1;
    public static final int ON_PAUSE = 2;

    private final int kind;
    /**
     * The event holds the activity's class, not an instance, so it keeps no reference to a live
     * activity.
     */
    private final Class<? extends Activity> activityClass;

    private ActivityLifeCycleEvent(int kind, Class<? extends Activity> activityClass) {
        this.kind = kind;
        this.activityClass = activityClass;
    }

    public static ActivityLifeCycleEvent forOnCreate(Class<? extends Activity> activityClass) {
        return new ActivityLifeCycleEvent(ON_CREATE, activityClass);
    }

    public static ActivityLifeCycleEvent forOnResume(Class<? extends Activity> activityClass) {
        return new ActivityLifeCycleEvent(ON_RESUME, activityClass);
    }

    public static ActivityLifeCycleEvent forOnPause(Class<? extends Activity> activityClass) {
        return new ActivityLifeCycleEvent(ON_PAUSE, activityClass);
    }

    public int getKind() {
        return kind;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }
}
