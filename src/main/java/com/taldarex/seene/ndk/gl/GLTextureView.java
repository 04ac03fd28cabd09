/*
 * Surface callbacks drive the thread's lifetime: a new SurfaceTexture ends any earlier GL thread
 * and starts another, size changes are passed to the running thread, and destruction or detach
 * ends it. Each frame the thread drains the event queue, then either releases EGL while paused or
 * builds the context on demand and calls the renderer's created, changed and draw hooks before
 * swapping buffers. The renderer receives a GL10 that forwards to the GLES10 statics.
 */
package com.taldarex.seene.ndk.gl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES10;
import android.util.AttributeSet;
import android.view.TextureView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that renders with a {@link Renderer} on its own GL thread, as GLSurfaceView does
 * for a SurfaceView. The thread starts when the view's SurfaceTexture becomes available, sets up
 * an EGL14 context and window surface on it, and draws continuously at the desired frame rate
 * until the surface goes away; queued events run on it before each frame.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Passed as the renderable type when choosing a config.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /**
     * GL10 calls are answered by the static GLES10 binding of the current context.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Object methods such as toString or hashCode go to the handler itself, since
                    // GLES10 has no static versions of them.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    // Looks up the GLES10 static method with the same name and parameter types on
                    // every call and invokes it with a null receiver.
                    return GLES10.class.getMethod(method.getName(), method.getParameterTypes())
                            .invoke(null, args);
                }
            });

    public interface Renderer {
        void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);

        void onSurfaceDestroyed();
    }

    /**
     * A concurrent queue, because the UI thread offers events and the GL thread polls them.
     */
    private final ConcurrentLinkedQueue<Runnable> eventQueue = new ConcurrentLinkedQueue<>();
    private Renderer renderer;
    private int eglContextClientVersion = 2;
    private boolean preserveEGLContextOnPause;
    private boolean preserveEGLSurfaceOnPause;
    /**
     * At 30 the frame budget is 1000 / 30 = 33 ms.
     */
    private int desiredFps = 30;
    private GLThread glThread;
    /**
     * Volatile because it is set on the UI thread and read by the GL thread every frame.
     */
    private volatile boolean paused;

    public GLTextureView(Context context) {
        super(context);
        // The view listens to its own SurfaceTexture, so the callbacks below create and end the GL
        // thread.
        setSurfaceTextureListener(this);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setEGLContextClientVersion(int version) {
        this.eglContextClientVersion = version;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        this.preserveEGLContextOnPause = preserve;
    }

    public void setPreserveEGLSurfaceOnPause(boolean preserve) {
        this.preserveEGLSurfaceOnPause = preserve;
    }

    public void setDesiredFps(int fps) {
        this.desiredFps = fps;
    }

    /**
     * Runs the runnable on the GL thread before its next frame.
     */
    public void queueEvent(Runnable runnable) {
        eventQueue.offer(runnable);
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        stopGLThread();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Any earlier thread is told to finish and is joined for up to a second before the new one
        // starts on the fresh texture.
        stopGLThread();
        glThread = new GLThread(surface, width, height);
        glThread.start();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (glThread != null) {
            glThread.resize(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        stopGLThread();
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void stopGLThread() {
        if (glThread != null) {
            glThread.finish();
            glThread = null;
        }
    }

    private class GLThread extends Thread {
        private final SurfaceTexture surfaceTexture;
        private volatile int width;
        private volatile int height;
        private volatile boolean sizeChanged = true;
        private volatile boolean running = true;
        private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        private EGLContext context = EGL14.EGL_NO_CONTEXT;
        private EGLSurface surface = EGL14.EGL_NO_SURFACE;

        GLThread(SurfaceTexture surfaceTexture, int width, int height) {
            super("GLThread");
            this.surfaceTexture = surfaceTexture;
            this.width = width;
            this.height = height;
        }

        void resize(int width, int height) {
            this.width = width;
            this.height = height;
            sizeChanged = true;
        }

        /**
         * Only clears the flag and waits; the loop sees it at its next check, after the current
         * frame and its sleep.
         */
        void finish() {
            running = false;
            // A thread cannot usefully join itself, so the wait is skipped when finish runs on the
            // GL thread, for example from a queued event.
            if (Thread.currentThread() != this) {
                try {
                    join(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        @Override
        public void run() {
            try {
                while (running) {
                    long frameStart = System.currentTimeMillis();
                    Runnable event;
                    // Events run first, even while paused and, on the very first frame, before any
                    // context exists.
                    while ((event = eventQueue.poll()) != null) {
                        event.run();
                    }
                    if (paused) {
                        // Without preservation the context goes with the pause and is made again,
                        // with the renderer told anew, on resume.
                        if (!preserveEGLContextOnPause || !preserveEGLSurfaceOnPause) {
                            releaseEgl();
                        }
                    } else if (renderer != null) {
                        // No context means either the first frame or a resume after a pause
                        // released it; in both cases EGL is built and the renderer is told afresh.
                        if (context == EGL14.EGL_NO_CONTEXT) {
                            setUpEgl();
                            // The config argument is always null here.
                            renderer.onSurfaceCreated(GL, null);
                            // Forces onSurfaceChanged with the current size on the new context.
                            sizeChanged = true;
                        }
                        if (sizeChanged) {
                            // Cleared before the callback, so a resize that arrives during it is
                            // picked up on the next frame.
                            sizeChanged = false;
                            renderer.onSurfaceChanged(GL, width, height);
                        }
                        renderer.onDrawFrame(GL);
                        EGL14.eglSwapBuffers(display, surface);
                    }
                    // Sleeps for the rest of the frame budget: at 30 fps a 10 ms frame sleeps 33 -
                    // 10 = 23 ms, and a zero or negative fps counts as 1.
                    long sleep = 1000 / Math.max(1, desiredFps) - (System.currentTimeMillis() - frameStart);
                    if (sleep > 0) {
                        Thread.sleep(sleep);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and the finally block still releases EGL.
                Thread.currentThread().interrupt();
            } finally {
                // Runs on the GL thread, where the context is current.
                releaseEgl();
            }
        }

        private void setUpEgl() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            EGL14.eglInitialize(display, version, 0, version, 1);
            int[] configAttribs = {
                    EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_DEPTH_SIZE, 16,
                    EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Asks for one config and uses the first match.
            EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0);
            int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, eglContextClientVersion, EGL14.EGL_NONE};
            // No shared context is used; the client version comes from setEGLContextClientVersion,
            // which defaults to 2.
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            surface = EGL14.eglCreateWindowSurface(display, configs[0], surfaceTexture,
                    new int[]{EGL14.EGL_NONE}, 0);
            EGL14.eglMakeCurrent(display, surface, surface, context);
        }

        private void releaseEgl() {
            // The guard makes release a no-op when nothing is held, since it runs on every paused
            // frame and again when the thread exits.
            if (context != EGL14.EGL_NO_CONTEXT) {
                if (renderer != null) {
                    // The renderer is told while its context is still current, so it can still
                    // free GL objects.
                    renderer.onSurfaceDestroyed();
                }
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
                EGL14.eglDestroySurface(display, surface);
                EGL14.eglDestroyContext(display, context);
                // Reset so that the next unpaused frame rebuilds the context.
                context = EGL14.EGL_NO_CONTEXT;
                surface = EGL14.EGL_NO_SURFACE;
            }
        }
    }
}
