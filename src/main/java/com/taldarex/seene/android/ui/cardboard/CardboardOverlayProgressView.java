/*
 * Shows an indeterminate circular spinner twice, side by side, one copy per eye, for a Cardboard
 * stereo overlay. Both eye views use the same layout rule but get opposite horizontal offsets.
 * show posts each request to a handler and drops any request still pending. showInternal then
 * animates alpha and scale on both eyes together, cancelling an animation already underway. Both
 * eyes start transparent, so nothing is seen until show(true).
 */
package com.taldarex.seene.android.ui.cardboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.taldarex.seene.android.util.CardboardUtils;
import com.taldarex.seene.android.util.UIUtils;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class CardboardOverlayProgressView extends LinearLayout {

    private static final String PROPERTY_ALPHA = "alpha";
    private static final String PROPERTY_SCALE_X = "scaleX";
    private static final String PROPERTY_SCALE_Y = "scaleY";

    private static final Interpolator INTERPOLATOR_FADE_IN = new AccelerateInterpolator();
    private static final Interpolator INTERPOLATOR_FADE_OUT = new DecelerateInterpolator();
    private static final Interpolator INTERPOLATOR_SCALE = new OvershootInterpolator();

    /**
     * Bound to the looper of the thread that builds the view, so posted show requests run on that
     * thread.
     */
    private final Handler handler = new Handler();

    private final CardboardOverlayEyeView leftView;
    private final CardboardOverlayEyeView rightView;

    /**
     * Non-null only while an animation is in progress; the end listener clears it.
     */
    private AnimatorSet showAnim;
    private Runnable showRunnable;

    public CardboardOverlayProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);

        // Both children use width MATCH_PARENT with equal weight 1, so a horizontal LinearLayout
        // splits the width into two equal halves, one per eye.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, 1f);
        params.setMargins(0, 0, 0, 0);

        leftView = new CardboardOverlayEyeView(context, attrs);
        leftView.setLayoutParams(params);
        leftView.setAlpha(0);
        leftView.setId(UIUtils.generateViewId());
        addView(leftView);

        rightView = new CardboardOverlayEyeView(context, attrs);
        rightView.setLayoutParams(params);
        rightView.setAlpha(0);
        rightView.setId(UIUtils.generateViewId());
        addView(rightView);

        // The offset is a fraction of eye width, consumed in onLayout. The left eye gets +offset
        // and the right eye gets -offset.
        setDepthOffset(CardboardUtils.calculateViewOffsetX(context));

        setVisibility(VISIBLE);
    }

    private void showInternal(final boolean show) {
        // Cancelling fires the old set's onAnimationEnd, which nulls showAnim and drops the
        // hardware layers, before the new set is built.
        if (showAnim != null && showAnim.isStarted()) {
            showAnim.cancel();
        }

        // Show: alpha and scale go to 1 over 350 ms with no delay. Hide: alpha goes to 0 and scale
        // grows to 1.1 over 500 ms after a 150 ms delay.
        final float toAlpha = show ? 1 : 0;
        final float toScale = show ? 1 : 1.1f;
        final long duration = show ? 350 : 500;
        final long startDelay = show ? 0 : 150;

        // Each animator starts from the current value, so an interrupted fade continues from where
        // it stopped instead of jumping.
        ValueAnimator fadeAnimLeft = ObjectAnimator.ofFloat(leftView, PROPERTY_ALPHA,
                leftView.getAlpha(), toAlpha);
        fadeAnimLeft.setInterpolator(show ? INTERPOLATOR_FADE_IN : INTERPOLATOR_FADE_OUT);

        ValueAnimator fadeAnimRight = ObjectAnimator.ofFloat(rightView, PROPERTY_ALPHA,
                rightView.getAlpha(), toAlpha);
        fadeAnimRight.setInterpolator(show ? INTERPOLATOR_FADE_IN : INTERPOLATOR_FADE_OUT);

        ValueAnimator scaleAnimXLeft = ObjectAnimator.ofFloat(leftView, PROPERTY_SCALE_X,
                leftView.getScaleX(), toScale);
        // The overshoot interpolator carries scale past its target before it settles, giving a
        // small pop.
        scaleAnimXLeft.setInterpolator(INTERPOLATOR_SCALE);

        ValueAnimator scaleAnimYLeft = ObjectAnimator.ofFloat(leftView, PROPERTY_SCALE_Y,
                leftView.getScaleY(), toScale);
        scaleAnimYLeft.setInterpolator(INTERPOLATOR_SCALE);

        ValueAnimator scaleAnimXRight = ObjectAnimator.ofFloat(rightView, PROPERTY_SCALE_X,
                rightView.getScaleX(), toScale);
        scaleAnimXRight.setInterpolator(INTERPOLATOR_SCALE);

        ValueAnimator scaleAnimYRight = ObjectAnimator.ofFloat(rightView, PROPERTY_SCALE_Y,
                rightView.getScaleY(), toScale);
        scaleAnimYRight.setInterpolator(INTERPOLATOR_SCALE);

        // Hardware layers speed up the alpha and scale changes; the end listener resets them to
        // NONE.
        leftView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        rightView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        showAnim = new AnimatorSet();
        showAnim.playTogether(fadeAnimLeft, fadeAnimRight, scaleAnimXLeft, scaleAnimYLeft,
                scaleAnimXRight, scaleAnimYRight);
        showAnim.setStartDelay(startDelay);
        showAnim.setDuration(duration);
        showAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                leftView.setLayerType(View.LAYER_TYPE_NONE, null);
                rightView.setLayerType(View.LAYER_TYPE_NONE, null);
                showAnim = null;
            }
        });
        showAnim.start();
    }

    /**
     * Circular reveal centred on the view, with radius max(width, height); for a 300×200 view the
     * radius is 300. Needs API 21. When showing, the view becomes VISIBLE at once. When hiding, it
     * becomes INVISIBLE only after the shrink finishes.
     */
    @TargetApi(21)
    private static void reveal(final View view, boolean show) {
        int centerX = (view.getLeft() + view.getRight()) / 2;
        int centerY = (view.getTop() + view.getBottom()) / 2;
        int maxRadius = Math.max(view.getWidth(), view.getHeight());
        Animator anim;
        if (show) {
            anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0, maxRadius);
            view.setVisibility(VISIBLE);
        } else {
            anim = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, maxRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(INVISIBLE);
                }
            });
        }
        anim.start();
    }

    /**
     * Coalesces rapid calls: only the most recent request still pending when the handler runs
     * reaches showInternal.
     */
    public void show(final boolean show) {
        if (showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
        handler.post(showRunnable = new Runnable() {
            @Override
            public void run() {
                showInternal(show);
                showRunnable = null;
            }
        });
    }

    private void setDepthOffset(float offset) {
        leftView.setOffset(offset);
        rightView.setOffset(-offset);
    }

    /**
     * One eye's half of the overlay: a translucent black panel with the spinner laid out by hand.
     */
    private class CardboardOverlayEyeView extends ViewGroup {

        private final ProgressBar progressBar;

        private float offset;

        public CardboardOverlayEyeView(Context context, AttributeSet attrs) {
            super(context, attrs);

            progressBar = new CircularProgressBar(context, attrs);
            progressBar.setIndeterminate(true);
            progressBar.setId(UIUtils.generateViewId());
            addView(progressBar);

            // A 70%-alpha black background covers the whole eye half.
            setBackgroundColor(UIUtils.adjustAlpha(Color.BLACK, 0.7f));
        }

        public void setOffset(float offset) {
            this.offset = offset;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The spinner is 10% of the eye's width and height. With offset 0, a left edge at 45%
            // centres it horizontally. The top edge at 38% places it 7% above vertical centre. For
            // example, width 1000, height 800 and offset 0.02 give left 470, top 304, right 570
            // and bottom 384.
            final float SIZE_RATIO = 0.1f;
            final float MARGIN_RATIO = 0.45f;

            int width = r - l;
            int height = b - t;
            float viewLeft = (int) (width * (MARGIN_RATIO + offset));
            float viewTop = (int) (height * (MARGIN_RATIO - 0.07f));
            float viewRight = width * SIZE_RATIO + viewLeft;
            float viewBottom = height * SIZE_RATIO + viewTop;

            progressBar.layout((int) viewLeft, (int) viewTop, (int) viewRight, (int) viewBottom);
        }
    }
}
