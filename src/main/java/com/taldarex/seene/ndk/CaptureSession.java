package com.taldarex.seene.ndk;

/**
 * An abstraction of a capture session state and any state change listeners.
 */
public interface CaptureSession {
    @interface SessionState {
    }

    /**
     * ERROR is -1 and so sorts below every other state. The rest are powers of two that rise in
     * lifecycle order, so callers may compare states with < and >.
     */
    int ERROR = -1;
    int IDLING = 4;
    /**
     * SETTING_UP (2) is lower than IDLING (4), so any check of "state > SETTING_UP" also passes
     * for an idle session.
     */
    int SETTING_UP = 2;
    int PENDING_CAPTURE = 8;
    int CAPTURING = 16;
    int PENDING_BUILD = 32;
    int BUILDING = 64;
    int COMPLETED_BUILD = 128;
    int FINISHED = 256;

    @SessionState
    int getState();

    /**
     * Holds the cause when the state is ERROR.
     */
    Exception getException();

    /**
     * Adds a listener for session state changes.
     */
    CaptureSession addOnStateChangeListener(OnStateChangeListener listener);

    CaptureSession removeOnStateChangeListener(OnStateChangeListener listener);

    /**
     * Listener for {@link CaptureSession} state events.
     */
    interface OnStateChangeListener {

        /**
         * Called when a session event occurs.
         *
         * @param state     The new session state.
         * @param prevState The previous session state.
         */
        void onStateChanged(@SessionState int state, @SessionState int prevState);
    }
}
