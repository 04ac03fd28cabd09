package com.taldarex.seene.ndk;

/**
 * Session-based capture lifecycle: open, start, stop, build, fetch the model, close.
 */
public interface OeModelCapturer {

    /**
     * Initializes any needed resources.
     *
     * @return An identifier for the capture session.
     */
    CaptureSession openSession();

    /**
     * Releases any resources, including calls to {@link #stopCapture}.
     */
    void closeSession(CaptureSession session);

    /**
     * Starts the capture.
     */
    void startCapture(CaptureSession session);

    /**
     * Stops the capture.
     */
    void stopCapture(CaptureSession session);

    /**
     * Delivers the built model through the listener, not as a return value.
     */
    void getOeModelAsync(CaptureSession session, OeModelAsyncListener listener);

    /**
     * Builds the model from the captured textures.
     */
    void buildOeModel(CaptureSession session);

}
