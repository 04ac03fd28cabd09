/*
 * Drives a native model viewer from the render callbacks of a GL texture view and turns public
 * requests into tasks that run inside the per-frame update. show() places a load task in
 * viewerReadyQueue, filter requests go into oeModelReadyQueue, and touch, rotation and scale input
 * is handed to the injected EventQueue. Each update() creates the native viewer once the surface
 * has a nonzero size. After that it runs at most one load task and, once a model has loaded, at
 * most one filter task, then updates the native viewer. Started, model-shown and stopped states
 * are posted on the main looper to weakly held listeners.
 */
package com.taldarex.seene.ndk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.taldarex.seene.ndk.filter.BlendFilter;
import com.taldarex.seene.ndk.filter.ChainFilter;
import com.taldarex.seene.ndk.filter.ColorLookupFilter;
import com.taldarex.seene.ndk.filter.DOFFilter;
import com.taldarex.seene.ndk.filter.DepthBasedFilter;
import com.taldarex.seene.ndk.filter.Filter;
import com.taldarex.seene.ndk.filter.FilterSpec;
import com.taldarex.seene.ndk.filter.VignetteFilter;
import com.taldarex.seene.ndk.gl.GLTextureView;
import com.taldarex.seene.ndk.sensor.RotationValue;
import com.taldarex.seene.ndk.util.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DefaultOeModelViewer implements OeModelViewer, GLTextureView.Renderer {
    private static final String GL_EXT_FLOAT_TEXT = "GL_OES_texture_float";

    /**
     * Frames counted after a model load before STATE_MODEL_SHOWN is posted.
     */
    private static final int SHOW_MODEL_WAIT_FRAMES = 5;

    private final EventQueue eventQueue;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private NativeViewer nativeViewer;

    private int oeModelShownFrames = 0;
    /**
     * Set by the load task and cleared only by destroy(); while false, no task in
     * oeModelReadyQueue runs.
     */
    private boolean oeModelReady;
    /**
     * True from a model load until the model-shown notification is posted.
     */
    private boolean oeModelShow;
    private boolean reverseRotation;
    /**
     * Set when the surface is created, from the GL extension check.
     */
    private boolean depthFilterSupported;

    /**
     * Toggled between 0 and 1 by handleTripleTap().
     */
    private int effectPresetId;
    private OeModel oeModel;

    /**
     * The non-depth filter currently installed in the native viewer; it is cleaned up before being
     * replaced or cleared.
     */
    private Filter currentFilter;
    private DepthBasedFilter currentDepthFilter;

    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Both queues hold up to 16 tasks; when one is full, offer() returns false and that request is
     * not queued.
     */
    private final BlockingQueue<Runnable> oeModelReadyQueue = new ArrayBlockingQueue<>(16);
    private final BlockingQueue<Runnable> viewerReadyQueue = new ArrayBlockingQueue<>(16);
    /**
     * Weak references, so a listener can be collected; entries whose referent is gone are skipped
     * when notifying.
     */
    private final List<WeakReference<OnStateChangeListener>> onStateChangeListeners = new ArrayList<>();

    public DefaultOeModelViewer(EventQueue eventQueue) {
        this.eventQueue = eventQueue;
    }

    @Override
    public void show(final OeModel oeModel) {
        if (oeModel == null)
            return;

        // Clearing first means that only the latest show() request is loaded if several arrive
        // before the next frame.
        viewerReadyQueue.clear();
        viewerReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                // This runs inside update(), after the native viewer exists; setting oeModelReady
                // lets queued filter tasks start on later steps.
                DefaultOeModelViewer.this.oeModel = oeModel;
                nativeViewer.loadModel(oeModel);

                oeModelShow = true;
                oeModelReady = true;
            }
        });
    }

    @Override
    public OeModel getShown() {
        return oeModel;
    }

    @Override
    public void generateFilteredBitmap(final BitmapAsyncListener bitmapAsyncListener) {
        // The image is read during a frame, then handed to the listener on the main looper; a null
        // image means the listener is not called.
        oeModelReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = nativeViewer.getFilteredImage();
                if (bitmapAsyncListener != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                bitmapAsyncListener.onGenerated(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void applyFilter(final List<FilterSpec> filterSpecs) {
        oeModelReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                nativeViewer.setEditMode(true);

                List<Filter> filters = createFilters(filterSpecs);
                for (Filter filter : filters) {
                    if (filter instanceof DepthBasedFilter) {
                        cleanupFilter(currentDepthFilter);
                        nativeViewer.clearDepthFilter();
                        nativeViewer.setDepthFilter((DepthBasedFilter) filter);
                        currentDepthFilter = (DepthBasedFilter) filter;
                    } else {
                        cleanupFilter(currentFilter);
                        nativeViewer.clearFilter();
                        nativeViewer.setFilter(filter);
                        currentFilter = filter;
                    }
                }
            }
        });
    }

    /**
     * Only the first created filter is previewed, and the preview size always comes from the first
     * spec; with several specs the first filter is the first depth-based one, or the chain when
     * there is none.
     */
    @Override
    public void generateFilteredPreviewBitmap(final List<FilterSpec> filterSpecs,
            final BitmapAsyncListener listener) {
        oeModelReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                List<Filter> filters = createFilters(filterSpecs);
                if (!filters.isEmpty()) {
                    Filter filter = filters.get(0);
                    FilterSpec filterSpec = filterSpecs.get(0);
                    final Bitmap bitmap = Bitmap.createBitmap(filterSpec.getDrawablePreviewWidth(),
                            filterSpec.getDrawablePreviewHeight(), Bitmap.Config.ARGB_8888);

                    nativeViewer.setEditMode(true);
                    nativeViewer.previewFilter(filter, bitmap);

                    if (listener != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onGenerated(bitmap);
                            }
                        });
                    }

                    // Preview filters are never installed, so every one is destroyed after use.
                    for (Filter innerFilter : filters) {
                        cleanupFilter(innerFilter);
                    }
                }
            }
        });
    }

    @Override
    public void setDepthFilterIntensity(final float intensity) {
        oeModelReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                nativeViewer.setEditMode(true);
                nativeViewer.setDepthFilterIntensity(intensity);
            }
        });
    }

    @Override
    public void setDepthFilterDepth(final float x, final float y) {
        oeModelReadyQueue.offer(new Runnable() {
            @Override
            public void run() {
                nativeViewer.setEditMode(true);
                nativeViewer.setDepthFilterDepthWithPoint(x, y);
            }
        });
    }

    @Override
    public void clearFilter() {
        // currentFilter is checked when this is called; if no filter is installed at that moment,
        // nothing is queued.
        if (currentFilter != null) {
            oeModelReadyQueue.offer(new Runnable() {
                @Override
                public void run() {
                    cleanupFilter(currentFilter);
                    nativeViewer.clearFilter();
                    currentFilter = null;
                }
            });
        }
    }

    @Override
    public void clearDepthFilter() {
        // currentDepthFilter is checked when this is called; nothing is queued when no depth
        // filter is installed.
        if (currentDepthFilter != null) {
            oeModelReadyQueue.offer(new Runnable() {
                @Override
                public void run() {
                    cleanupFilter(currentDepthFilter);
                    nativeViewer.clearDepthFilter();
                    currentDepthFilter = null;
                }
            });
        }
    }

    @Override
    public boolean areFiltersActive() {
        return currentFilter != null || currentDepthFilter != null;
    }

    @Override
    public boolean isDepthFilterSupported() {
        return depthFilterSupported;
    }

    public void handleRotation(final RotationValue r) {
        // Input that arrives before the native viewer exists is dropped rather than queued.
        if (isViewerReady()) {
            eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // When reversed, x, y and z are negated and w is kept: (0.1, 0.2, 0.3, 0.9) is
                    // passed on as (-0.1, -0.2, -0.3, 0.9); the flag is read when the task runs,
                    // not when it is queued.
                    float nativeX = (float) (reverseRotation ? -r.x : r.x);
                    float nativeY = (float) (reverseRotation ? -r.y : r.y);
                    float nativeZ = (float) (reverseRotation ? -r.z : r.z);
                    float nativeW = (float) r.w;

                    nativeViewer.rotate(nativeX, nativeY, nativeZ, nativeW, r.absolute);
                }
            });
        }
    }

    public void handleTouch(final float x, final float y, final int action) {
        if (isViewerReady()) {
            eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeViewer.touch(x, y, action);
                }
            });
        }
    }

    public void handleTripleTap() {
        if (isViewerReady()) {
            eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    // Each triple tap flips between presets 0 and 1.
                    effectPresetId = effectPresetId == 0 ? 1 : 0;

                    nativeViewer.setEffectPreset(effectPresetId);
                }
            });
        }
    }

    public void handleScale(final float x, final float y, final float scale, final int state) {
        if (isViewerReady()) {
            eventQueue.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeViewer.scale(x, y, scale, state);
                }
            });
        }
    }

    public void addOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        // The same listener can be added more than once; each addition is a separate entry.
        onStateChangeListeners.add(new WeakReference<>(onStateChangeListener));
    }

    /**
     * Removes every entry that refers to this listener by identity; passing null also removes
     * entries whose referent has been collected.
     */
    public void removeOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        Iterator<WeakReference<OnStateChangeListener>> iterator = onStateChangeListeners.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == onStateChangeListener) {
                iterator.remove();
            }
        }
    }

    public void reverseRotation(boolean reverse) {
        this.reverseRotation = reverse;
    }

    public boolean isRotationReversed() {
        return this.reverseRotation;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // update() runs first, so queued tasks and native state changes show up in the same frame.
        update();
        render();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The stored size is what lets update() create the native viewer on the next frame.
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The extension query needs the GL context that is current during this callback.
        determineGLCapabilities(gl);
    }

    @Override
    public void onSurfaceDestroyed() {
        destroy();
    }

    protected void update() {
        // The viewer is created once, with the surface size it has at that moment.
        if (isSurfaceReady() && !isViewerReady()) {
            nativeViewer = NativeViewer.create(surfaceWidth, surfaceHeight);

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<OnStateChangeListener> listener : onStateChangeListeners) {
                        if (listener.get() != null) {
                            listener.get().onStateChanged(STATE_VIEWER_STARTED);
                        }
                    }
                }
            });
        }

        if (isViewerReady()) {

            // This will make sure these runnables run on the render thread.
            if (!viewerReadyQueue.isEmpty()) {
                // Only one load task runs per frame.
                try {
                    Runnable runnable = viewerReadyQueue.take();
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that take() cleared.
                    Thread.currentThread().interrupt();
                }
            }

            // With 5 wait frames, the count goes 0→1 on the load frame and reaches 5 four frames
            // later, so the notification is posted on the sixth update, counting the load frame.
            if (oeModelShow && oeModelShownFrames >= SHOW_MODEL_WAIT_FRAMES) {
                oeModelShow = false;
                oeModelShownFrames = 0;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (WeakReference<OnStateChangeListener> listener : onStateChangeListeners) {
                            if (listener.get() != null) {
                                listener.get().onStateChanged(STATE_MODEL_SHOWN);
                            }
                        }
                    }
                });
            } else if (oeModelShow) {
                oeModelShownFrames++;
            }

            // Filter tasks wait for a loaded model, and only one runs per frame, so a burst of
            // requests is spread over several frames.
            if (oeModelReady && !oeModelReadyQueue.isEmpty()) {
                try {
                    Runnable runnable = oeModelReadyQueue.take();
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // Runs after the queued tasks, so their changes are included in this frame's update.
            nativeViewer.update();
        }
    }

    protected void render() {
        if (isViewerReady()) {
            nativeViewer.render();
        }
    }

    /**
     * Renders with the given matrices; nothing is drawn before the native viewer exists.
     */
    protected void renderVR(float[] modelview, float[] projection) {
        if (isViewerReady()) {
            nativeViewer.renderVR(modelview, projection);
        }
    }

    /**
     * Filters are cleaned up while the native viewer still exists. After this, a pending show() is
     * dropped and oeModelReady is false, so a new show() is needed before filter tasks run again.
     */
    protected void destroy() {
        if (isViewerReady()) {
            cleanupFilter(currentFilter);
            cleanupFilter(currentDepthFilter);
            currentFilter = null;
            currentDepthFilter = null;

            viewerReadyQueue.clear();

            nativeViewer.destroy();
            nativeViewer = null;

            oeModelReadyQueue.clear();
            oeModelReady = false;

            // With a zero size, update() will not create a viewer again until onSurfaceChanged
            // reports a new size.
            surfaceWidth = 0;
            surfaceHeight = 0;

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (WeakReference<OnStateChangeListener> listener : onStateChangeListeners) {
                        if (listener.get() != null) {
                            listener.get().onStateChanged(STATE_VIEWER_STOPPED);
                        }
                    }
                }
            });
        }
    }

    /**
     * An empty list gives an empty result, and a single spec gives its filter as is, which may be
     * null. With several specs, depth-based filters stay separate in their order and the others
     * are merged into one ChainFilter placed last: [lookup, DOF, vignette] gives [DOF,
     * chain(lookup, vignette)] if DOF is depth-based.
     */
    private List<Filter> createFilters(List<FilterSpec> filterSpecs) {
        List<Filter> result = new ArrayList<>();

        if (filterSpecs.size() > 1) {
            List<Filter> pendingFilters = new ArrayList<>();
            for (FilterSpec filterSpec : filterSpecs) {
                Filter filter = createFilter(filterSpec);
                if (filter != null) {
                    if (filter instanceof DepthBasedFilter) {
                        result.add(filter);
                    } else {
                        pendingFilters.add(filter);
                    }
                }
            }

            if (pendingFilters.size() > 0) {
                ChainFilter filter = ChainFilter.create();
                for (Filter innerFilter : pendingFilters) {
                    filter.addFilter(innerFilter);
                    // Each inner filter is destroyed right after it is added; only the chain is
                    // returned for them.
                    innerFilter.destroy();
                }
                result.add(filter);
            }
        } else if (filterSpecs.size() == 1) {
            result.add(createFilter(filterSpecs.get(0)));
        }

        return result;
    }

    /**
     * Types 0 and 1 return null when the spec has no bitmap, and any other type returns null.
     */
    private Filter createFilter(FilterSpec spec) {
        Filter filter = null;
        Bitmap bitmap = spec.getBitmap();

        // Filter types: 0 colour lookup, 1 blend, 2 vignette, 3 depth of field.
        switch (spec.getType()) {
            case 0:
                if (bitmap != null) {
                    filter = ColorLookupFilter.create(bitmap.getWidth(), bitmap.getHeight(),
                            BitmapUtils.toByteArray(bitmap));
                }
                break;
            case 1:
                if (bitmap != null) {
                    filter = BlendFilter.create(bitmap.getWidth(), bitmap.getHeight(),
                            BitmapUtils.toByteArray(bitmap));
                }
                break;
            case 2:
                VignetteFilter vignette = VignetteFilter.create();
                vignette.setStart(spec.getStart());
                vignette.setEnd(spec.getEnd());
                // Color channels are scaled from 0–255 to 0–1: the color 0xFFFF8000 gives (1.0,
                // about 0.502, 0.0).
                vignette.setColor(Color.red(spec.getColor()) / 255f,
                        Color.green(spec.getColor()) / 255f,
                        Color.blue(spec.getColor()) / 255f);
                filter = vignette;
                break;
            case 3:
                DOFFilter dofFilter = DOFFilter.create();
                dofFilter.setIntensity(spec.getIntensity());
                dofFilter.setSelectedDepth(spec.getDepth());
                filter = dofFilter;
                break;
        }

        return filter;
    }

    private void cleanupFilter(Filter filter) {
        // Null is ignored; a chain's children are cleared before the chain itself is destroyed.
        if (filter != null) {
            if (filter instanceof ChainFilter) {
                ((ChainFilter) filter).clearFilters();
            }
            filter.destroy();
        }
    }

    private boolean isSurfaceReady() {
        // Both dimensions must be positive; destroy() resets them to 0.
        return surfaceWidth > 0 && surfaceHeight > 0;
    }

    private boolean isViewerReady() {
        // Whether the native viewer exists is the only readiness signal used in this class.
        return nativeViewer != null;
    }

    private void determineGLCapabilities(GL10 gl) {
        depthFilterSupported = supportsFloatingPointTextures(gl);
    }

    private boolean supportsFloatingPointTextures(GL10 gl) {
        // A substring match on the extension string; a null string counts as unsupported.
        String extensions = gl.glGetString(GL10.GL_EXTENSIONS);
        return extensions != null && extensions.contains(GL_EXT_FLOAT_TEXT);
    }

    /**
     * Each value is posted to the listeners on the main looper.
     */
    protected static final int STATE_VIEWER_STARTED = 2;
    protected static final int STATE_VIEWER_STOPPED = 4;
    protected static final int STATE_MODEL_SHOWN = 8;

    protected @interface ViewerState {
    }

    /**
     * Called on the main looper with one of the STATE_ values.
     */
    protected interface OnStateChangeListener {
        void onStateChanged(@ViewerState int state);
    }
}
