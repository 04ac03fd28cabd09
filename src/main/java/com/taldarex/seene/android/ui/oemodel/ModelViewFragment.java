/*
 * Shows a scene's 3D model in a ModelView, with a poster image and a progress bar laid over it
 * until the model is displayed. onAttach takes the scene and sleep flag from the arguments and
 * finds optional parent listeners. onCreateView binds the views, starts the poster load through
 * Picasso and applies the sleep flag. onResume registers the fragment as the view's show and touch
 * listener and starts loader 0. onLoadFinished passes the model to the view, and the view's
 * onShown callback fades out the overlay and reports to the parent listeners.
 */
package com.taldarex.seene.android.ui.oemodel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.oemodel.OeModelLoader;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.ui.util.PaletteTransformation;
import com.taldarex.seene.android.util.ExceptionUtils;
import com.taldarex.seene.android.util.FragmentUtils;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.ModelView;
import com.taldarex.seene.ndk.OeModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;

import timber.log.Timber;

public class ModelViewFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<OeModel>,
        ModelView.OnModelShowListener, ModelView.OnTouchListener {

    public static final String TAG = "OeModelViewFragment";

    /**
     * Start delay in milliseconds for the fade-in from onResume; a showOverlay call made before it
     * elapses cancels the pending fade-in.
     */
    private static final long DELAY_PROGRESS = 750;
    /**
     * Fade durations in milliseconds: overlay in over 350, out over 250.
     */
    private static final long DURATION_FADE_IN = 350;
    private static final long DURATION_FADE_OUT = 250;
    /**
     * ObjectAnimator resolves this name to the view's setAlpha and getAlpha.
     */
    private static final String PROPERTY_ALPHA = "alpha";

    /**
     * Fade-in starts slowly and speeds up; fade-out starts fast and slows down.
     */
    private static final Interpolator INTERPOLATOR_FADE_IN = new AccelerateInterpolator();
    private static final Interpolator INTERPOLATOR_FADE_OUT = new DecelerateInterpolator();

    /**
     * A sleep value of true leaves the ModelView paused from onCreateView until the model is shown
     * or the fragment becomes visible.
     */
    public static ModelViewFragment newInstance(Scene scene, boolean sleep) {

        ModelViewFragment modelViewFragment = new ModelViewFragment();

        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        args.putBoolean("com.taldarex.seene.android.core.extra.SLEEP", sleep);
        modelViewFragment.setArguments(args);

        return modelViewFragment;
    }

    /**
     * Filled by ButterKnife.inject in onCreateView and null before it, which is why setSleep and
     * setOeModel check for null.
     */
    ModelView modelView;

    ImageView ivPoster;

    ProgressBar pbLoading;

    @Inject
    AssetStore assetStore;

    @Inject
    @PicassoDefault
    Picasso picasso;

    private ModelView.OnModelShowListener onModelShowListener;
    private ModelView.OnTouchListener onTouchListener;
    private PaletteListener paletteListener;
    private DepthFilterSupportedListener depthFilterSupportedListener;
    private AnimatorSet overlayAnim;
    /**
     * May be null when neither the arguments nor getSerializableExtra supply one; configureViews
     * then loads no poster.
     */
    private Scene scene;
    private boolean sleep;
    /**
     * Last value from onShown; keeps onResume from bringing the overlay back over a model already
     * displayed.
     */
    private boolean modelShown;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        // Without arguments, sleep stays false.
        if (args != null) {
            sleep = args.getBoolean("com.taldarex.seene.android.core.extra.SLEEP");
        }
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            // With no scene in the arguments, the same key is looked up through
            // getSerializableExtra.
            scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }

        // Each listener is null when no parent implements it, and every use below checks for null
        // first.
        paletteListener = FragmentUtils.getParent(this, PaletteListener.class);
        depthFilterSupportedListener = FragmentUtils.getParent(this, DepthFilterSupportedListener.class);
        onModelShowListener = FragmentUtils.getParent(this, ModelView.OnModelShowListener.class);
        onTouchListener = FragmentUtils.getParent(this, ModelView.OnTouchListener.class);
    }

    @Override
    public void onDetach() {
        // Cancels any pending poster load into ivPoster and drops loader 0, so a later attach
        // builds a fresh loader.
        scene = null;
        picasso.cancelRequest(ivPoster);
        getLoaderManager().destroyLoader(0);
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_oemodel, container, false);
        // Must run before configureViews and setSleep, which both use the bound views.
        ButterKnife.inject(this, rootView);

        configureViews();

        // setSleep does nothing while modelView is null, so the sleep flag read in onAttach only
        // takes effect here.
        setSleep(sleep);

        return rootView;
    }

    public ModelView getModelView() {
        return modelView;
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    public void onResume() {
        super.onResume();

        modelView.enableSensorRotation(true);
        modelView.setReverseRotation(PreferenceUtils.isSceneRotationReversed(getActivity()));
        modelView.addOnOeModelShowListener(this);
        modelView.addOnTouchListener(this);
        // initLoader reuses loader 0 when it already exists, and LoaderManager redelivers a
        // finished result to onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

        if (!modelShown) {
            showOverlay(true, DELAY_PROGRESS);
        }
    }

    @Override
    public void onPause() {
        // Undoes each registration made in onResume, so no show or touch callbacks arrive while
        // paused.
        modelView.enableSensorRotation(false);
        modelView.removeOnOeModelShowListener(this);
        modelView.removeOnTouchListener(this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Invisible means sleep. When this runs before onCreateView, modelView is null and the
        // call has no effect.
        setSleep(!isVisibleToUser);
    }

    @Override
    public Loader<OeModel> onCreateLoader(int id, Bundle bundle) {
        return new OeModelLoader(getActivity(), scene);
    }

    @Override
    public void onLoadFinished(Loader<OeModel> oeModelLoader, OeModel oeModel) {
        // Results that arrive while isUsable() is false are dropped.
        if (isUsable()) {
            // A load error is read from the loader rather than the result. It is only logged, so
            // the overlay stays up.
            Exception exception = ExceptionUtils.getException(oeModelLoader);
            if (exception != null) {
                Timber.e(exception, "Exception loading oeModel");
            } else {
                setOeModel(oeModel);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<OeModel> oeModelLoader) {
        // no-op
    }

    private void configureViews() {
        // The poster request is rotated 90 degrees in both branches: through the URL builder when
        // the scene has a poster URL, otherwise through Picasso's rotate on the local texture
        // file.
        if (scene != null) {

            RequestCreator requestCreator;

            if (scene.getPosterUrl() != null) {
                String posterUrl = new TransformUrlBuilder(scene.getPosterUrl())
                        .with(getActivity())
                        .setDim(R.dimen.scene_poster_preview)
                        .setRotation(90)
                        .build();
                requestCreator = picasso.load(posterUrl);
            } else {
                // For example, a texture path /x/t.jpg becomes the request string file:/x/t.jpg.
                String fileRes = String.format("file:%s", assetStore.sceneTextureFile(scene).getAbsolutePath());
                requestCreator = picasso.load(fileRes).rotate(90);
            }

            // Setup and optional palette generation
            if (paletteListener != null) {

                // The palette transformation works on the loaded image, and ImageViewCallback
                // reads the palette back once the load succeeds.
                requestCreator.transform(PaletteTransformation.instance());
                requestCreator.into(ivPoster, new ImageViewCallback(ivPoster, paletteListener));

            } else {
                requestCreator.into(ivPoster);
            }
        }
    }

    private void setOeModel(OeModel oeModel) {
        // Wakes the view before handing it the model; onShown later returns it to sleep if the
        // fragment is not visible.
        setSleep(false);
        if (modelView != null) {
            modelView.show(oeModel);
        }
    }

    /**
     * Maps sleep to the ModelView's onPause and wake to its onResume, and does nothing before the
     * views are bound.
     */
    public void setSleep(boolean sleep) {
        if (modelView != null) {
            if (sleep) {
                modelView.onPause();
            } else {
                modelView.onResume();
            }
        }
    }

    @Override
    public void onShown(boolean modelShown) {
        this.modelShown = modelShown;
        if (this.modelShown) {
            showOverlay(false, 0);
            // setOeModel woke the view unconditionally, so an invisible fragment goes back to
            // sleep once the model is shown.
            setSleep(!getUserVisibleHint());
        }
        if (onModelShowListener != null) {
            onModelShowListener.onShown(this.modelShown);
        }
        // Depth filter support is reported on every onShown call while the view exists, whether or
        // not the model was shown.
        if (depthFilterSupportedListener != null) {
            ModelView sceneView = getModelView();
            if (sceneView != null) {
                depthFilterSupportedListener.onDepthFilterSupported(sceneView.isDepthFilterSupported());
            }
        }
    }

    @Override
    public void onTouch(float x, float y, int action) {
        if (onTouchListener != null) {
            onTouchListener.onTouch(x, y, action);
        }
    }

    @Override
    public void onDoubleTap() {
        if (onTouchListener != null) {
            onTouchListener.onDoubleTap();
        }
    }

    @Override
    public void onTripleTap() {
        if (onTouchListener != null) {
            onTouchListener.onTripleTap();
        }
    }

    /**
     * Fades the progress bar and poster in (show true) or out (show false) from their current
     * alpha. The ModelView jumps to the opposite alpha at once. For example, showOverlay(true,
     * 750) sets the model to 0 and, after 750 ms, raises the overlay to 1 over 350 ms with
     * acceleration. showOverlay(false, 0) sets the model to 1 and lowers the overlay to 0 over 250
     * ms with deceleration.
     */
    private void showOverlay(boolean show, long delay) {
        if (overlayAnim != null) {
            // Cancelling runs the old set's end listeners, which reset its layer types and clear
            // overlayAnim before the new set is assigned below.
            overlayAnim.cancel();
        }

        final float overlayToAlpha = show ? 1f : 0f;
        final float modelToAlpha = show ? 0f : 1f;
        final long duration = show ? DURATION_FADE_IN : DURATION_FADE_OUT;
        final Interpolator interpolator = show ? INTERPOLATOR_FADE_IN : INTERPOLATOR_FADE_OUT;

        // Starting from the current alpha lets a reversal in mid-fade continue smoothly instead of
        // jumping.
        ValueAnimator pbAnim = ObjectAnimator.ofFloat(pbLoading, PROPERTY_ALPHA, pbLoading.getAlpha(), overlayToAlpha);
        ValueAnimator ivAnim = ObjectAnimator.ofFloat(ivPoster, PROPERTY_ALPHA, ivPoster.getAlpha(), overlayToAlpha);

        modelView.setAlpha(modelToAlpha);
        // Hardware layers are used only for the fade; the ViewLayerSetter listeners set them back
        // to none when it ends.
        pbLoading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        ivPoster.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        overlayAnim = new AnimatorSet();
        overlayAnim.playTogether(pbAnim, ivAnim);
        overlayAnim.setDuration(duration);
        overlayAnim.setStartDelay(delay);
        overlayAnim.setInterpolator(interpolator);
        overlayAnim.addListener(new ViewLayerSetter(pbLoading, View.LAYER_TYPE_NONE));
        overlayAnim.addListener(new ViewLayerSetter(ivPoster, View.LAYER_TYPE_NONE));
        overlayAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared so a later showOverlay has nothing left to cancel.
                overlayAnim = null;
            }

        });
        overlayAnim.start();
    }

    /**
     * Receives the ModelView's isDepthFilterSupported result after each onShown.
     */
    public interface DepthFilterSupportedListener {
        void onDepthFilterSupported(boolean supported);
    }

    /**
     * Receives the palette generated from the poster image once it has loaded.
     */
    public interface PaletteListener {
        void onGenerated(Palette palette);
    }

    /**
     * Holds the view weakly, so the listener does not keep it reachable; if the view has been
     * collected, nothing is changed.
     */
    private static final class ViewLayerSetter extends AnimatorListenerAdapter {
        private final WeakReference<View> viewRef;
        private final int type;

        public ViewLayerSetter(View view, int layerType) {
            viewRef = new WeakReference<>(view);
            type = layerType;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            View v = viewRef.get();
            if (v != null) {
                v.setLayerType(type, null);
            }
        }

    }

    /**
     * Holds the image view and palette listener weakly; when either has been collected, onSuccess
     * does nothing.
     */
    private static final class ImageViewCallback extends Callback.EmptyCallback {
        private final WeakReference<ImageView> imageViewRef;
        private final WeakReference<PaletteListener> paletteListenerRef;

        private ImageViewCallback(ImageView imageView, PaletteListener paletteListener) {
            imageViewRef = new WeakReference<>(imageView);
            paletteListenerRef = new WeakReference<>(paletteListener);
        }

        @Override
        public void onSuccess() {
            ImageView imageView = imageViewRef.get();
            PaletteListener paletteListener = paletteListenerRef.get();

            if (imageView != null && paletteListener != null) {
                // The loaded bitmap is read back from the view's drawable, which is cast to
                // BitmapDrawable to reach it.
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap capture = drawable.getBitmap();

                Palette palette = PaletteTransformation.getPalette(capture);
                // No palette means the listener is not called.
                if (palette != null) {
                    paletteListener.onGenerated(palette);
                }
            }
        }

    }

}
