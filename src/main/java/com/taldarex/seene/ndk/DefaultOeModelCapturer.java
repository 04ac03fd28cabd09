/*
 * Drives a native capture-and-reconstruction pipeline from a GL renderer and keeps a single
 * current session whose state follows what the native side reports. Public calls such as
 * startCapture or closeSession check the session on the calling thread, then enqueue a Runnable.
 * onDrawFrame runs at most one of these per frame once the surface has a size, feeds the oldest
 * camera buffer and the latest rotation to the native capturer, and advances the session state.
 * The camera buffers, the GL operation queue and the current session are shared between calling
 * threads and the render thread. A session reaches Idling only through the init operation that
 * resetSession queues with valid capture parameters.
 */
package com.taldarex.seene.ndk;

import android.os.Handler;
import android.os.Looper;

import com.taldarex.seene.ndk.gl.GLTextureView;
import com.taldarex.seene.ndk.sensor.RotationValue;
import com.taldarex.seene.ndk.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DefaultOeModelCapturer implements OeModelCapturer, GLTextureView.Renderer {

    /**
     * Evaluated once by a device check when the class loads, then passed to NativeCapturer.init as
     * its frame-rotation flag.
     */
    private static final boolean ROTATE_CAMERA_FRAME_180 = DeviceUtils.isNexus5x();

    /**
     * Set by putRotationValue and never cleared. update falls back to RotationValue.IDENTITY while
     * it is null.
     */
    private RotationValue lastRotationValue;

    /**
     * Guards writes to currentSession only; getCurrentSession reads the field without taking it.
     */
    private final Object sessionLock = new Object();
    private DefaultCaptureSession currentSession;
    /**
     * Holds at most 8 pending GL operations. Callers use offer, which returns false instead of
     * waiting when the queue is full.
     */
    private final BlockingQueue<Runnable> glOpQueue = new ArrayBlockingQueue<>(8);
    /**
     * Thread-safe, non-blocking queue filled by putCameraBuffer. update drains it one buffer per
     * frame, or clears it all when the session is not in a rendered state.
     */
    private final Queue<byte[]> cameraBufferQueue = new ConcurrentLinkedQueue<>();
    private final EventQueue eventQueue;
    /**
     * Stays 0 until onSurfaceChanged runs, so isSurfaceReady holds back queued operations such as
     * init until the surface has a size.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private ReferenceFrameListener referenceFrameListener;
    /**
     * Set by startCapture's operation and cleared after the next processed camera frame, so the
     * listener fires once per startCapture. resetSession and closeSession also clear it.
     */
    private boolean shouldNotifyReferenceFrameSet;

    DefaultOeModelCapturer(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    public interface ReferenceFrameListener {
        void onReferenceFrameSet(CaptureSession session);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stored for isSurfaceReady and for the surface size passed to NativeCapturer.init.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // update runs first, so a queued operation such as init or destroy takes effect before
        // this frame's render call.
        update();
        render();
    }

    @Override
    public void onSurfaceDestroyed() {

    }

    private boolean isSurfaceReady() {
        return surfaceWidth > 0 && surfaceHeight > 0;
    }

    /**
     * Returns false for null, and for Setting Up, Building, Completed Build, Error and Finished.
     * In those states update drops incoming camera buffers and nothing is drawn.
     */
    private static boolean shouldRender(CaptureSession session) {
        return session != null && (session.getState() == CaptureSession.IDLING ||
                session.getState() == CaptureSession.PENDING_CAPTURE ||
                session.getState() == CaptureSession.CAPTURING ||
                session.getState() == CaptureSession.PENDING_BUILD);
    }

    private void update() {
        // At most one queued GL operation is run per frame
        if (isSurfaceReady() && !glOpQueue.isEmpty()) {
            try {
                // take cannot wait here: the queue was just seen non-empty, and update is the only
                // place that removes from it.
                Runnable r = glOpQueue.take();
                if (r != null) {
                    r.run();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the render thread can still observe it.
                Thread.currentThread().interrupt();
            }
        }
        // Read after the queued operation runs, so a session cleared by closeSession's operation
        // is not updated this frame.
        final DefaultCaptureSession session = getCurrentSession();
        if (session != null) {
            if (shouldRender(session)) {
                if (!cameraBufferQueue.isEmpty()) {
                    // Only the oldest buffer is used per frame, so a backlog of three buffers
                    // takes three frames to drain.
                    byte[] buffer = cameraBufferQueue.poll();
                    RotationValue rotationValue = lastRotationValue != null ? lastRotationValue : RotationValue.IDENTITY;
                    NativeCapturer.setCameraData(buffer, (float) rotationValue.w, (float) rotationValue.x, (float) rotationValue.y,
                            (float) rotationValue.z);
                    NativeCapturer.update();
                    // Fires on the first frame with camera data after startCapture's operation
                    // ran. The listener is called on the render thread.
                    if (shouldNotifyReferenceFrameSet()) {
                        setShouldNotifyReferenceFrameSet(false);
                        if (referenceFrameListener != null) {
                            referenceFrameListener.onReferenceFrameSet(getCurrentSession());
                        }
                    }
                }
            } else {
                // Frames that arrive while the session is not rendered, for example during Setting
                // Up before init, are discarded rather than kept.
                cameraBufferQueue.clear();
            }
            // The three state checks run in sequence within one frame. A session can therefore
            // move from Idling to Pending Capture and on to Capturing in the same update if the
            // native side reports both.
            if (session.getState() == CaptureSession.IDLING) {
                boolean readyToCapture = NativeCapturer.canStartCapture();
                if (readyToCapture && session.canTransitionTo(CaptureSession.PENDING_CAPTURE)) {
                    session.setState(CaptureSession.PENDING_CAPTURE);
                }
            }
            if (session.getState() == CaptureSession.PENDING_CAPTURE) {
                boolean isCapturing = NativeCapturer.isCapturing();
                if (isCapturing && session.canTransitionTo(CaptureSession.CAPTURING)) {
                    session.setState(CaptureSession.CAPTURING);
                }
            }
            // If isCapturing turns false here, the state drops to Pending Capture. The completion
            // check below then fails canTransitionTo(PENDING_BUILD) and waits for a later frame in
            // Capturing.
            if (session.getState() == CaptureSession.CAPTURING) {
                boolean isCapturing = NativeCapturer.isCapturing();
                if (!isCapturing && session.canTransitionTo(CaptureSession.PENDING_CAPTURE)) {
                    session.setState(CaptureSession.PENDING_CAPTURE);
                }

                boolean isCaptureComplete = NativeCapturer.isCaptureComplete();
                if (isCaptureComplete && session.canTransitionTo(CaptureSession.PENDING_BUILD)) {
                    session.setState(CaptureSession.PENDING_BUILD);
                }
            }
        }
    }

    private void render() {
        if (shouldRender(getCurrentSession())) {
            NativeCapturer.render();
        }
    }

    @Override
    public DefaultCaptureSession openSession() {
        if (getCurrentSession() == null) {
            DefaultCaptureSession session = new DefaultCaptureSession();
            setCurrentSession(session);
        }
        return getCurrentSession();
    }

    /**
     * Only the current session, or any session when none is current, may be reset. It is set to
     * Setting Up immediately and later moved to Idling or Error by the init operation on the
     * render thread.
     */
    CaptureSession resetSession(final DefaultCaptureSession captureSession) {
        if (getCurrentSession() == null || getCurrentSession() == captureSession) {
            captureSession.setState(CaptureSession.SETTING_UP);
            setCurrentSession(captureSession);
            setShouldNotifyReferenceFrameSet(false);
            glOpQueue.offer(new Runnable() {
                @Override
                public void run() {
                    DefaultCaptureSession session = getCurrentSession();
                    if (session != null && session.canTransitionTo(CaptureSession.IDLING)) {
                        CaptureParameters captureParameters = session.getCaptureParameters();
                        if (captureParameters != null && captureParameters.areValid()) {
                            // Runs only after update has seen a non-zero surface, so the surface
                            // size passed here is positive.
                            NativeCapturer.init(surfaceWidth, surfaceHeight, captureParameters.getWidth(), captureParameters.getHeight(),
                                    captureParameters.getFov(), captureParameters.getRotation(), ROTATE_CAMERA_FRAME_180);
                            session.setState(CaptureSession.IDLING);
                        } else {
                            // The error stays on the session for getException, and the session
                            // remains current until it is closed.
                            session.setException(new IllegalArgumentException("Session camera parameters must be valid"));
                            session.setState(CaptureSession.ERROR);
                        }
                    }
                }
            });
        } else {
            throw new IllegalStateException("Cannot reset with other session than the current one. Current: " + getCurrentSession() + ", resetting: " + captureSession);
        }
        return captureSession;
    }

    @Override
    public void startCapture(CaptureSession captureSession) {
        // Both checks run on the caller's thread and throw before anything is queued. The native
        // call happens later, on the render thread.
        checkIfCurrentSessionIs(captureSession);
        checkIfCurrentSessionCanTransitionTo(16);

        glOpQueue.offer(new Runnable() {
            @Override
            public void run() {
                NativeCapturer.startCapture();
                // Arms the one-shot reference frame notification that update delivers.
                setShouldNotifyReferenceFrameSet(true);
            }
        });
    }

    @Override
    public void stopCapture(CaptureSession captureSession) {
        checkIfCurrentSessionIs(captureSession);
        checkIfCurrentSessionCanTransitionTo(8);

        glOpQueue.offer(new Runnable() {
            @Override
            public void run() {
                NativeCapturer.stopCapture();
            }
        });
    }

    @Override
    public void buildOeModel(CaptureSession captureSession) {
        checkIfCurrentSessionIs(captureSession);
        checkIfCurrentSessionCanTransitionTo(64);

        glOpQueue.offer(new Runnable() {
            @Override
            public void run() {
                // Building and the native build run inside one render frame, so that frame lasts
                // until buildReconstruction returns. Completed Build is set only if the session is
                // still Building.
                DefaultCaptureSession session = getCurrentSession();
                if (session != null) {
                    if (session.canTransitionTo(CaptureSession.BUILDING)) {
                        session.setState(CaptureSession.BUILDING);
                    }
                    NativeCapturer.buildReconstruction();
                    if (session.canTransitionTo(CaptureSession.COMPLETED_BUILD)) {
                        session.setState(CaptureSession.COMPLETED_BUILD);
                    }
                }
            }
        });
    }

    @Override
    public void getOeModelAsync(CaptureSession captureSession, final OeModelAsyncListener listener) {
        // The state is checked now and again when the operation runs. If the session leaves
        // Completed Build in between, the listener is never called; otherwise onGenerated runs on
        // the render thread.
        checkIfOeModelIsAvailable(captureSession);

        glOpQueue.offer(new Runnable() {
            @Override
            public void run() {
                DefaultCaptureSession session = getCurrentSession();
                if (session != null && session.getState() == CaptureSession.COMPLETED_BUILD) {
                    OeModel oeModel = NativeCapturer.getModelData();
                    if (listener != null) {
                        listener.onGenerated(oeModel);
                    }
                }
            }
        });
    }

    @Override
    public void closeSession(CaptureSession captureSession) {
        checkIfCurrentSessionIs(captureSession);
        checkIfCurrentSessionCanTransitionTo(256);

        glOpQueue.offer(new Runnable() {
            @Override
            public void run() {
                DefaultCaptureSession session = getCurrentSession();
                // FINISHED accepts any prior state, so this branch runs whenever a session is
                // current. The native capturer is destroyed before the session is cleared.
                if (session != null && session.canTransitionTo(CaptureSession.FINISHED)) {
                    NativeCapturer.destroy();
                    session.setState(CaptureSession.FINISHED);
                    setCurrentSession(null);
                    setShouldNotifyReferenceFrameSet(false);
                }
            }
        });
    }

    void putCameraBuffer(byte[] cameraBuffer) {
        // Buffers are ignored while no session is current. Queued buffers are kept until update
        // consumes or clears them.
        if (cameraBuffer != null && getCurrentSession() != null) {
            cameraBufferQueue.offer(cameraBuffer);
        }
    }

    @Deprecated
    void putRotationValue(RotationValue rotationValue) {
        // Ignored while no session is current. Otherwise the value is read by the next update that
        // consumes a camera buffer.
        if (getCurrentSession() != null) {
            lastRotationValue = rotationValue;
        }
    }

    static final class DefaultCaptureSession implements CaptureSession {

        /**
         * Listeners are held weakly, so a listener reachable only through this list can be
         * collected. Entries whose listener was collected stay in the list and are skipped when
         * notifying.
         */
        private final List<WeakReference<OnStateChangeListener>> listenerRefs = new ArrayList<>();
        /**
         * Bound to the main looper, so state callbacks run on the main thread whichever thread
         * calls setState.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Exception error;
        private @SessionState
        int sessionState = SETTING_UP;
        private CaptureParameters captureParameters;

        DefaultCaptureSession(CaptureParameters captureParameters) {
            this.captureParameters = captureParameters;
        }

        DefaultCaptureSession() {
            this(null);
        }

        @SessionState
        @Override
        public int getState() {
            return sessionState;
        }

        /**
         * Notifies even when the new state equals the previous one. Listeners receive the current
         * and previous values captured at this call, posted asynchronously.
         */
        void setState(@SessionState int state) {
            int prev = sessionState;
            sessionState = state;
            tryNotifyStateListener(state, prev);
        }

        private void tryNotifyStateListener(@SessionState final int current, @SessionState final int previous) {
            for (WeakReference<OnStateChangeListener> listenerRef : listenerRefs) {
                final OnStateChangeListener listener = listenerRef.get();
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStateChanged(current, previous);
                        }
                    });
                }
            }
        }

        CaptureParameters getCaptureParameters() {
            return captureParameters;
        }

        void setCaptureParameters(CaptureParameters captureParameters) {
            this.captureParameters = captureParameters;
        }

        @Override
        public Exception getException() {
            return error;
        }

        void setException(Exception error) {
            this.error = error;
        }

        void clearError() {
            this.error = null;
        }

        @Override
        public CaptureSession addOnStateChangeListener(OnStateChangeListener l) {
            listenerRefs.add(new WeakReference<>(l));
            return this;
        }

        @Override
        public CaptureSession removeOnStateChangeListener(OnStateChangeListener l) {
            // Removes only the first matching entry. Breaking right after remove keeps the
            // for-each iterator from running over the modified list, which would throw
            // ConcurrentModificationException.
            for (WeakReference<OnStateChangeListener> listenerRef : listenerRefs) {
                if (listenerRef.get() == l) {
                    listenerRefs.remove(listenerRef);
                    break;
                }
            }
            return this;
        }

        // Allowed predecessor states for each target state; closing is always allowed
        boolean canTransitionTo(@SessionState int toState) {
            // Targets not listed, such as Error or Setting Up, fall through to false. The code
            // that sets those states calls setState directly without this check.
            switch (toState) {
                case IDLING:
                    return sessionState == SETTING_UP || sessionState == PENDING_CAPTURE;
                case PENDING_CAPTURE:
                    return sessionState == IDLING || sessionState == CAPTURING;
                case CAPTURING:
                    return sessionState == PENDING_CAPTURE;
                case PENDING_BUILD:
                    return sessionState == CAPTURING;
                case BUILDING:
                    return sessionState == PENDING_BUILD;
                case COMPLETED_BUILD:
                    return sessionState == BUILDING;
                case FINISHED:
                    return true;
            }
            return false;
        }

        /**
         * Unknown values throw IllegalArgumentException, which toString and the transition error
         * message would pass on.
         */
        static String nameFor(@SessionState int state) {
            switch (state) {
                case ERROR:
                    return "Error";
                case SETTING_UP:
                    return "Setting Up";
                case IDLING:
                    return "Idling";
                case PENDING_CAPTURE:
                    return "Pending Capture";
                case CAPTURING:
                    return "Capturing";
                case PENDING_BUILD:
                    return "Pending Build";
                case BUILDING:
                    return "Building";
                case COMPLETED_BUILD:
                    return "Completed Build";
                case FINISHED:
                    return "Finished";
                default:
                    throw new IllegalArgumentException("No such state");
            }
        }

        @Override
        public String toString() {
            return "DefaultCaptureSession{" +
                    "sessionState=" + nameFor(sessionState) +
                    ", captureParameters=" + captureParameters +
                    '}';
        }
    }

    /**
     * Compares by identity. No current session throws IllegalStateException; a null or different
     * session throws IllegalArgumentException.
     */
    private void checkIfCurrentSessionIs(CaptureSession captureSession) {
        CaptureSession currentSession = getCurrentSession();
        if (currentSession == null) {
            throw new IllegalStateException("No current session started");
        }
        if (captureSession != currentSession) {
            throw new IllegalArgumentException("Can only operate on the current session " + getCurrentSession());
        }
    }

    /**
     * Does nothing when no session is current, but its callers run checkIfCurrentSessionIs first,
     * which already throws in that case.
     */
    private void checkIfCurrentSessionCanTransitionTo(@CaptureSession.SessionState int state) {
        DefaultCaptureSession session = getCurrentSession();
        if (session != null && !session.canTransitionTo(state)) {
            throw new IllegalStateException("Cannot transition current session from " + DefaultCaptureSession.nameFor(session.getState()) + " to " + DefaultCaptureSession.nameFor(state));
        }
    }

    private void checkIfOeModelIsAvailable(CaptureSession captureSession) {
        checkIfCurrentSessionIs(captureSession);
        // Requires Completed Build at call time, so calling it during Building or any earlier
        // state throws.
        if (captureSession == null || captureSession.getState() != CaptureSession.COMPLETED_BUILD) {
            throw new IllegalStateException("To get an OeModel it has to be built first");
        }
    }

    private void setCurrentSession(DefaultCaptureSession session) {
        synchronized (sessionLock) {
            currentSession = session;
        }
    }

    private DefaultCaptureSession getCurrentSession() {
        return currentSession;
    }

    void setReferenceFrameListener(ReferenceFrameListener listener) {
        this.referenceFrameListener = listener;
    }

    /**
     * Written from resetSession on the caller's thread, and read and written on the render thread
     * in update and in queued operations.
     */
    public boolean shouldNotifyReferenceFrameSet() {
        return shouldNotifyReferenceFrameSet;
    }

    public void setShouldNotifyReferenceFrameSet(boolean shouldNotifyReferenceFrameSet) {
        this.shouldNotifyReferenceFrameSet = shouldNotifyReferenceFrameSet;
    }

}
