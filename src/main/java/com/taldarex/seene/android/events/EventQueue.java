/*
 * Holds the app's bus queues as shared constants, so publishers and subscribers refer to the same
 * Queue objects. Each queue pairs a name with the event class it carries.
 */
package com.taldarex.seene.android.events;

import com.taldarex.rxbus.Queue;

/**
 * The queues of the app's event bus; each queue's type is the type of the messages it carries.
 */
public final class EventQueue {

    /**
     * The queue names are distinct from one another.
     */
    public static final Queue<FeedEvent> FEEDS = Queue.of("feeds", FeedEvent.class);
    public static final Queue<OnboardingEvent> ONBOARDING = Queue.of("onboarding", OnboardingEvent.class);
    public static final Queue<SceneEvent> SCENES = Queue.of("scenes", SceneEvent.class);
    /**
     * TrackingEvent subclasses, such as capture and NFC events, are posted on this queue.
     */
    public static final Queue<TrackingEvent> TRACKING = Queue.of("tracking", TrackingEvent.class);
    public static final Queue<TransferEvent> TRANSFERS = Queue.of("transfers", TransferEvent.class);
    public static final Queue<UserEvent> USERS = Queue.of("users", UserEvent.class);
    public static final Queue<UserFlowEvent> USER_FLOW = Queue.of("user_flow", UserFlowEvent.class);
    public static final Queue<ActivityLifeCycleEvent> ACTIVITY_LIFE_CYCLE =
            Queue.of("activity_life_cycle", ActivityLifeCycleEvent.class);
    public static final Queue<CurrentUserChangedEvent> CURRENT_USER_CHANGED =
            Queue.of("current_user_changed", CurrentUserChangedEvent.class);

    /**
     * The private constructor means there are no instances, only the constants.
     */
    private EventQueue() {
    }
}
