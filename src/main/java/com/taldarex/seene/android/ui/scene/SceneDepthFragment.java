/*
 * Shows a scene's depth intensity on a seek bar whose progress is the intensity times 100, and
 * reports changes to a listener found among its parents. User drags update the stored intensity
 * without animation. The listener hears the current value only when a drag starts and when it
 * stops. The public setter animates the bar. The value is stored even before the views exist and
 * is applied in onCreateView. The scene comes from the fragment arguments when present, otherwise
 * from getSerializableExtra.
 */
package com.taldarex.seene.android.ui.scene;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.util.FragmentUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Scene;

public class SceneDepthFragment extends BaseFragment {

    /**
     * Implemented by a parent and found in onAttach; receives the intensity at the start and end
     * of each drag.
     */
    public interface DepthIntensityChangedListener {
        void onDepthIntensityChanged(float intensity);
    }

    /**
     * Scale between intensity and seek bar progress: intensity 0.37 is progress 37.
     */
    private static final float INTENSITY_SEEKBAR_RANGE = 100.f;
    private static final long INTENSITY_ANIM_DURATION = 250;

    private DepthIntensityChangedListener depthIntensityChangedListener;
    SeekBar sbDepthIntensity;
    TextView tvDepthTip;

    private Scene scene;
    private float depthIntensity;

    public static SceneDepthFragment newInstance(Scene scene) {
        SceneDepthFragment fragment = new SceneDepthFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Looked up from the parent on attach and cleared on detach, so it is null outside that
        // span.
        depthIntensityChangedListener = FragmentUtils.getParent(this,
                DepthIntensityChangedListener.class);

        Bundle args = getArguments();
        // The arguments take precedence; getSerializableExtra is used only when they hold no
        // scene.
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }
    }

    @Override
    public void onDetach() {
        depthIntensityChangedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene_depth, container, false);
        ButterKnife.inject(this, view);
        sbDepthIntensity.setOnSeekBarChangeListener(intensitySeekBarListener);

        // Applies a value set before the view existed, without animation.
        setDepthIntensity(depthIntensity, false);

        return view;
    }

    private final SeekBar.OnSeekBarChangeListener intensitySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Progress 42 becomes intensity 0.42. The fromUser check skips changes made by
                // setProgress and the animator, so they are not fed back into the value.
                setDepthIntensity(progress / INTENSITY_SEEKBAR_RANGE, false);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The listener hears the intensity at the start and end of a drag, not at each
            // progress step.
            if (depthIntensityChangedListener != null) {
                depthIntensityChangedListener.onDepthIntensityChanged(getDepthIntensity());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (depthIntensityChangedListener != null) {
                depthIntensityChangedListener.onDepthIntensityChanged(getDepthIntensity());
            }
        }
    };

    public void setDepthIntensity(float intensity) {
        setDepthIntensity(intensity, true);
    }

    private void setDepthIntensity(float intensity, boolean animate) {
        depthIntensity = intensity;

        // The intensity is stored even when the views are not usable and is applied later by
        // onCreateView.
        if (isUsable()) {

            // The tip is hidden for any positive intensity and shown at zero or below.
            if (depthIntensity > 0) {
                UIUtils.setGone(tvDepthTip, true);
            }

            if (depthIntensity <= 0) {
                UIUtils.setGone(tvDepthTip, false);
            }

            if (animate) {
                // The cast truncates: intensity 0.555 becomes 55.5 and then progress 55.
                animateSeekBar(sbDepthIntensity, (int) (depthIntensity * INTENSITY_SEEKBAR_RANGE),
                        INTENSITY_ANIM_DURATION);
            } else {
                sbDepthIntensity.setProgress((int) (depthIntensity * INTENSITY_SEEKBAR_RANGE));
            }

        }
    }

    public float getDepthIntensity() {
        return depthIntensity;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void animateSeekBar(final SeekBar seekBar, int value, long duration) {
        // Animates from the current progress to the target over the given milliseconds, setting
        // the progress on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(seekBar.getProgress(), value);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int animProgress = (Integer) animation.getAnimatedValue();
                seekBar.setProgress(animProgress);
            }
        });
        animator.start();
    }

}
