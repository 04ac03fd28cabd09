/*
 * Flashes a view like a camera shutter. start() builds two alpha animators, a short accelerating
 * fade-in followed by a longer decelerating fade-out, and plays them in sequence in one
 * AnimatorSet. An internal listener makes the view visible when the set starts and gone when it
 * ends. The optional caller listener is added after it and gets the same start and end callbacks.
 */
package com.taldarex.seene.android.ui.scene;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Flashes an overlay view like a camera shutter: it fades in fast, then out, and is hidden again at
 * the end. One instance can be started again once its flash is over.
 */
public class ShutterAnimation {

    /**
     * Played in sequence, these give a 400 ms flash: 80 ms up to full alpha, then 320 ms back to
     * zero.
     */
    private static final long DURATION_IN = 80;
    private static final long DURATION_OUT = 320;

    private final View view;
    /**
     * Null when built with the one-argument constructor; start() then adds only the visibility
     * listener.
     */
    private final AnimatorListenerAdapter listener;

    public ShutterAnimation(View view) {
        this(view, null);
    }

    public ShutterAnimation(View view, AnimatorListenerAdapter listener) {
        this.view = view;
        this.listener = listener;
    }

    public void start() {
        ObjectAnimator in = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        in.setDuration(DURATION_IN);
        in.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator out = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
        out.setDuration(DURATION_OUT);
        out.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(in, out);
        // The view is shown on start so the fade-in is visible even if the view was gone. It is
        // gone again at the end, left at alpha 0.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }
}
