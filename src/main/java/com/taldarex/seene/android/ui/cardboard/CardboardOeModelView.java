/*
 * Stereo Cardboard GL view that renders an OeModel through a CardboardOeModelViewer it creates and
 * installs as its renderer during construction. It passes itself to that renderer as the
 * EventQueue, and every OeModelViewer call it receives is forwarded there unchanged. Orientation
 * reset reaches into the Cardboard library by reflection. It first reads the view's head tracker,
 * then that tracker's orientation filter, and resets the filter only if both lookups succeed.
 */
package com.taldarex.seene.android.ui.cardboard;

import android.content.Context;
import android.util.AttributeSet;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.sensors.HeadTracker;
import com.google.vrtoolkit.cardboard.sensors.internal.OrientationEKF;
import com.taldarex.seene.ndk.BitmapAsyncListener;
import com.taldarex.seene.ndk.EventQueue;
import com.taldarex.seene.ndk.OeModel;
import com.taldarex.seene.ndk.OeModelViewer;
import com.taldarex.seene.ndk.filter.FilterSpec;

import java.lang.reflect.Field;
import java.util.List;

import timber.log.Timber;

public class CardboardOeModelView extends CardboardView implements EventQueue, OeModelViewer {

    private CardboardOeModelViewer oeModelViewer;

    public CardboardOeModelView(Context context) {
        super(context);
        init();
    }

    public CardboardOeModelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Both constructors call this. The GL client version must be set before setRenderer, because
     * GLSurfaceView rejects that call once a renderer is installed.
     */
    private void init() {
        setEGLContextClientVersion(2);
        // Asks GLSurfaceView to keep the EGL context across pause, so GL resources may survive a
        // pause where the device allows it.
        setPreserveEGLContextOnPause(true);
        oeModelViewer = new CardboardOeModelViewer(this);
        setRenderer(oeModelViewer);
    }

    /**
     * Only forwards the flag; its effect on rotation is defined by the renderer.
     */
    public void setReverseRotation(boolean reverseRotation) {
        oeModelViewer.reverseRotation(reverseRotation);
    }

    /**
     * Resets the orientation tracker of the view's head tracker.
     */
    public void resetOrientation() {
        // Either lookup can yield null. getOrientationTracker returns null for a null tracker, so
        // a failure at either step ends as a logged no-op with no exception.
        HeadTracker headTracker = getHeadTracker(this);
        OrientationEKF orientationTracker = getOrientationTracker(headTracker);
        if (orientationTracker != null)
            orientationTracker.reset();
    }

    private static OrientationEKF getOrientationTracker(HeadTracker headTracker) {
        if (headTracker == null)
            return null;

        OrientationEKF orientationEKF = null;
        try {
            // Looks up the field by name on HeadTracker itself. If the name is absent, the error
            // is logged and null is returned.
            Field fTracker = HeadTracker.class.getDeclaredField("mTracker");
            // getDeclaredField alone does not lift access checks; without setAccessible, the get
            // below would throw IllegalAccessException.
            fTracker.setAccessible(true);
            orientationEKF = (OrientationEKF) fTracker.get(headTracker);
        } catch (NoSuchFieldException nsfe) {
            Timber.e(nsfe, "Exception finding OrientationEKF in HeadTracker");
        } catch (IllegalAccessException iae) {
            Timber.e(iae, "Exception accessing OrientationEKF in HeadTracker");
        }
        return orientationEKF;
    }

    private static HeadTracker getHeadTracker(CardboardView cardboardView) {
        if (cardboardView == null)
            return null;

        HeadTracker headTracker = null;
        try {
            // The field is looked up on CardboardView, the class that declares it, so reading it
            // from this subclass instance works.
            Field fHeadTracker = CardboardView.class.getDeclaredField("mHeadTracker");
            fHeadTracker.setAccessible(true);
            headTracker = (HeadTracker) fHeadTracker.get(cardboardView);
        } catch (NoSuchFieldException nsfe) {
            Timber.e(nsfe, "Exception finding HeadTracker in CardboardView");
        } catch (IllegalAccessException iae) {
            Timber.e(iae, "Exception accessing HeadTracker in CardboardView");
        }
        return headTracker;
    }

    /**
     * This and every override below delegate straight to oeModelViewer, so all model, filter and
     * bitmap behaviour lives in the renderer.
     */
    @Override
    public void show(OeModel oeModel) {
        oeModelViewer.show(oeModel);
    }

    @Override
    public OeModel getShown() {
        return oeModelViewer.getShown();
    }

    @Override
    public boolean areFiltersActive() {
        return oeModelViewer.areFiltersActive();
    }

    @Override
    public boolean isDepthFilterSupported() {
        return oeModelViewer.isDepthFilterSupported();
    }

    @Override
    public void generateFilteredBitmap(BitmapAsyncListener bitmapAsyncListener) {
        oeModelViewer.generateFilteredBitmap(bitmapAsyncListener);
    }

    @Override
    public void generateFilteredPreviewBitmap(List<FilterSpec> filterSpecs, BitmapAsyncListener bitmapAsyncListener) {
        oeModelViewer.generateFilteredPreviewBitmap(filterSpecs, bitmapAsyncListener);
    }

    @Override
    public void applyFilter(List<FilterSpec> filterSpecs) {
        oeModelViewer.applyFilter(filterSpecs);
    }

    @Override
    public void clearFilter() {
        oeModelViewer.clearFilter();
    }

    @Override
    public void clearDepthFilter() {
        oeModelViewer.clearDepthFilter();
    }

    @Override
    public void setDepthFilterDepth(float normalizedDepth, float normalizedFocalWidth) {
        oeModelViewer.setDepthFilterDepth(normalizedDepth, normalizedFocalWidth);
    }

    @Override
    public void setDepthFilterIntensity(float intensity) {
        oeModelViewer.setDepthFilterIntensity(intensity);
    }
}
