/*
 * Base behaviour for the capture tutorial pages: each subclass supplies a layout whose optional
 * ViewFlipper holds the steps, with title and description text switchers and a next button. Views
 * are bound in onCreateView and configured in onViewCreated. onActivityCreated then picks a step
 * from saved state, arguments or memory and shows it. Every step change goes through switchView,
 * which a transition flag gates: the shutter animation sets the flag when it starts, and a
 * Runnable posted on the handler clears it and advances, so taps in between are dropped.
 * Subclasses drive per-step effects through protected helpers that act on the step on screen.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.scene.ShutterAnimation;
import com.taldarex.seene.android.ui.util.BaseFragment;
import com.taldarex.seene.android.util.FragmentUtils;
import com.taldarex.seene.android.util.UIUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses must supply getLayoutResId and may override shouldSwitchView and onViewSwitched to
 * veto or react to step changes.
 */
abstract class CaptureTutorialFragment extends BaseFragment {

    /**
     * Looked up among the parents at attach time; the next button's click is forwarded here.
     */
    public interface OnNextListener {
        public void onNext();
    }

    /**
     * Looked up among the parents at attach time; the replay button's click is forwarded here.
     */
    public interface OnReplayListener {
        public void onReplay();
    }

    private static final float SHAKE_TRANSLATE_FACTOR = 0.01f;
    private static final float SHAKE_SCALE_FACTOR = 0.0025f;
    /**
     * Milliseconds between the end of the shutter animation and the switch to the next step; the
     * transition flag stays set for this whole wait.
     */
    private static final long DELAY_SHUTTER_EXIT = 1000;

    // Optional views, bound by CaptureTutorialFragment$$ViewInjector
    ViewFlipper vaSteps;
    TextSwitcher vaTitle;
    TextSwitcher vaDescription;
    Button btNext;

    /**
     * One shaker serves every step; onViewSwitched points it at the phone view of the newly shown
     * step.
     */
    private final ViewShaker viewShaker = new ViewShaker(SHAKE_TRANSLATE_FACTOR, SHAKE_SCALE_FACTOR);
    /**
     * True from the start of the shutter animation until the deferred switch runs; while true,
     * switchView does nothing.
     */
    private final AtomicBoolean viewInTransition = new AtomicBoolean(false);
    /**
     * Bound to the thread that constructs the fragment; it carries the deferred step switches.
     */
    private final Handler handler = new Handler();
    private OnNextListener onNextListener;
    private OnReplayListener onRestartListener;
    private Animator alphaPulseAnimator;
    /**
     * The last position passed to switchView; it is written to the saved state and read back on
     * restore.
     */
    private int viewPosition;
    /**
     * Kept so a later deferred switch can cancel this one before posting its own.
     */
    private Runnable viewSwitchRunnable;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Either lookup may leave its listener null, which is why the click handlers check before
        // calling.
        onNextListener = FragmentUtils.getParent(this, OnNextListener.class);
        onRestartListener = FragmentUtils.getParent(this, OnReplayListener.class);
        // The animator is created here, so the highlight helpers only work once the fragment is
        // attached.
        alphaPulseAnimator = AnimatorInflater.loadAnimator(activity, R.animator.drawable_pulse_alpha);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View root = inflater.inflate(getLayoutResId(), container, false);
        // Binding goes through the view injector; any view the subclass layout lacks stays null.
        ButterKnife.inject(this, root);
        return root;
    }

    protected abstract int getLayoutResId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after injection, so each configure call touches only the views the layout actually
        // contains.
        if (vaSteps != null) {
            configureViewFlipper(vaSteps);
        }
        if (vaTitle != null) {
            configureTextSwitcher(getActivity(), vaTitle,
                    R.layout.include_tutorial_capture_title, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        if (vaDescription != null) {
            configureTextSwitcher(getActivity(), vaDescription,
                    R.layout.include_tutorial_capture_description, R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Position precedence: saved state beats arguments, which beat the in-memory value. With
        // arguments holding 2 and saved state holding 1, step 1 is shown after a restore.
        int position = viewPosition;
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("com.taldarex.seene.android.core.extra.POSITION", 0);
        }
        if (savedInstanceState == null && getArguments() != null) {
            // With no POSITION key this reads 0, so any arguments bundle overrides the in-memory
            // position.
            position = getArguments().getInt("com.taldarex.seene.android.core.extra.POSITION");
        }
        viewPosition = position;
        // The views configured in onViewCreated already exist here; the transition flag is still
        // false, so only isUsable and shouldSwitchView can block this first switch.
        switchView(viewPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.taldarex.seene.android.core.extra.POSITION", viewPosition);
    }

    @Override
    public void onDetach() {
        // Drops any pending deferred switch so it cannot run after the fragment leaves its
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    public void onNextClicked(View view) {
        if (onNextListener != null) {
            onNextListener.onNext();
        }
    }

    public void onReplayClicked(View view) {
        if (onRestartListener != null) {
            onRestartListener.onReplay();
        }
    }

    private void configureViewFlipper(ViewFlipper vf) {
        vf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the step area advances one step, subject to the same gate as every other
                // switch.
                switchNextView();
            }
        });
    }

    private void configureTextSwitcher(final Context context, TextSwitcher ts,
            final int layout, int inAnim, int outAnim) {
        // These animations run on every setText, moving the old text out and the new text in.
        ts.setInAnimation(AnimationUtils.loadAnimation(context, inAnim));
        ts.setOutAnimation(AnimationUtils.loadAnimation(context, outAnim));
        ts.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                LayoutInflater inflater = LayoutInflater.from(context);
                // TextSwitcher asks this factory for its two child views. With a null parent, the
                // inflater does not apply the root's layout_ attributes.
                return inflater.inflate(layout, null);
            }
        });
    }

    protected void switchNextView() {
        // ViewAnimator wraps out-of-range indices: with three steps, advancing from child 2 passes
        // 3, which shows child 0.
        switchView(getDisplayedChild() + 1);
    }

    protected void switchView(int position) {
        // This passes only when no transition is active and the subclass allows switching.
        if (isUsable() && isViewIdle() && shouldSwitchView()) {
            if (vaSteps != null) {
                // This stores the requested position before wrapping, while onViewSwitched
                // receives the wrapped index from getDisplayedChild.
                viewPosition = position;
                vaSteps.setDisplayedChild(position);
                // Called after setDisplayedChild, so getCurrentView already returns the newly
                // shown step.
                onViewSwitched(getCurrentView(), getDisplayedChild());
            }
        }
    }

    protected boolean shouldSwitchView() {
        // Subclasses can override to block switching
        return true;
    }

    protected void switchNextViewDeferred(long delay) {
        // Cancels any earlier pending switch, so at most one deferred advance is queued.
        handler.removeCallbacks(viewSwitchRunnable);
        handler.postDelayed(viewSwitchRunnable = new Runnable() {

            @Override
            public void run() {
                // The flag must be cleared first, otherwise the switchView call behind
                // switchNextView would refuse to advance.
                setViewInTransition(false);
                switchNextView();
            }
        }, delay);
    }


    protected void onViewSwitched(View nextView, int position) {
        // Shake the phone of the newly displayed step
        viewShaker.setView(getPhoneView());
    }

    protected View getCurrentView() {
        return vaSteps != null ? vaSteps.getCurrentView() : null;
    }

    protected int getDisplayedChild() {
        // Falls back to 0 when the layout has no flipper.
        return vaSteps != null ? vaSteps.getDisplayedChild() : 0;
    }

    protected void animateShutterAndShowNext() {
        View view = getShutterView();
        if (view != null) {
            // Switching is blocked from animation start until DELAY_SHUTTER_EXIT after its end,
            // and then the next step is shown.
            new ShutterAnimation(view, new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    setViewInTransition(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    switchNextViewDeferred(DELAY_SHUTTER_EXIT);
                }
            }).start();
        }
    }

    protected void showDoneMark() {
        View view = getDoneMarkView();
        if (view != null) {
            new DoneMarkAnimation(view).start();
        }
    }

    protected void showMovementArc() {
        ImageView view = getArcMovementView();
        if (view != null) {
            // The cast assumes the arc image holds a LayerDrawable.
            LayerDrawable layerDraw = (LayerDrawable) view.getDrawable();
            if(layerDraw != null) {
                // Mutating first keeps the colour filter from reaching other users of the same
                // drawable resource.
                layerDraw.mutate();
                Drawable drawable = layerDraw.getDrawable(0);  // Arc layer
                // MULTIPLY tints the arc layer with the theme orange.
                drawable.setColorFilter(getResources().getColor(R.color.theme_orange), PorterDuff.Mode.MULTIPLY);
            }
            new ArcMovementAnimation(view).start();
        }
    }

    protected void highlightPhoneShutterCtrl() {
        ImageView view = getPhoneView();
        if (view != null) {
            LayerDrawable layerDraw = (LayerDrawable) view.getDrawable();
            if(layerDraw != null) {
                int index = 2;  // Control pad layer
                // The range check guards layouts with fewer layers: with only two layers, index 2
                // yields null and nothing pulses.
                Drawable drawable = index < layerDraw.getNumberOfLayers() ? layerDraw.getDrawable(index) : null;
                if (drawable != null) {
                    // A single animator is retargeted each time, so highlighting on a later step
                    // moves the pulse to that step's drawable.
                    alphaPulseAnimator.setTarget(drawable);
                    alphaPulseAnimator.start();
                }
            }
        }
    }

    protected void stopHighlightPhoneShutterCtrl() {
        // end() jumps the pulse to its final values instead of freezing it partway.
        alphaPulseAnimator.end();
    }

    protected void startPhoneShake() {
        viewShaker.start();
    }

    protected void stopPhoneShake() {
        viewShaker.stop();
    }

    protected void showNextButton() {
        // Passing false to setGone makes the button visible again.
        UIUtils.setGone(btNext, false);
    }

    protected void hideNextButton() {
        UIUtils.setGone(btNext, true);
    }

    protected void setTitle(int resId) {
        // Resolves the string and delegates, so the switcher animates the change.
        setTitle(getResources().getString(resId));
    }

    protected void setTitle(String text) {
        if (vaTitle != null) {
            vaTitle.setText(text);
        }
    }

    protected void setDescription(int resId) {
        setDescription(getResources().getString(resId));
    }

    protected void setDescription(String text) {
        if (vaDescription != null) {
            vaDescription.setText(text);
        }
    }

    private ImageView getShutterView() {
        View view = getCurrentView();
        // Each lookup searches only the step currently on screen and returns null when there is no
        // flipper.
        return view != null ? (ImageView) view.findViewById(R.id.v_shutter) : null;
    }

    private ImageView getDoneMarkView() {
        View view = getCurrentView();
        return view != null ? (ImageView) view.findViewById(R.id.v_done) : null;
    }

    private ImageView getArcMovementView() {
        View view = getCurrentView();
        return view != null ? (ImageView) view.findViewById(R.id.v_arc) : null;
    }

    private ImageView getPhoneView() {
        View view = getCurrentView();
        // The phone image is taken as the top view of the current step.
        return view != null ? (ImageView) UIUtils.getTopView(view) : null;
    }

    private void setViewInTransition(boolean enabled) {
        viewInTransition.set(enabled);
    }

    private boolean isViewIdle() {
        return !viewInTransition.get();
    }

    private static class ArcMovementAnimation {

        /**
         * Milliseconds.
         */
        private static final long ANIM_DURATION = 500;
        private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

        private final View view;

        public ArcMovementAnimation(View view) {
            this.view = view;
        }

        public void start() {
            // The arc starts visible at zero alpha, fades in to full opacity and then stays on
            // screen.
            view.setVisibility(View.VISIBLE);
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(ANIM_DURATION).setInterpolator(INTERPOLATOR);
        }
    }

    private static class DoneMarkAnimation {

        private static final long ANIM_DURATION = 1000;
        private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

        private final View view;

        public DoneMarkAnimation(View view) {
            this.view = view;
        }

        public void start() {
            view.setVisibility(View.VISIBLE);
            // The mark grows to double size while fading out. The end listener then restores alpha
            // and scale and hides it, so the next start begins from alpha 1 at normal size.
            view.animate().alpha(0f).scaleX(2f).scaleY(2f).setDuration(ANIM_DURATION)
                    .setInterpolator(INTERPOLATOR).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setAlpha(1f);
                            view.setScaleX(1f);
                            view.setScaleY(1f);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
