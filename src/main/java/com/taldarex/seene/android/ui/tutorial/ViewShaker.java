/*
 * Makes a view jitter by driving three Rebound springs, for X translation, Y translation and
 * scale, toward random targets. Each spring has a listener that holds the view weakly and maps the
 * spring's current value onto its property. start makes each listener set a new random end value
 * and schedule itself again after 250 to 1249 ms, while stop cancels that loop and sends the
 * springs back to zero, which restores the view. setView points all three listeners at the same
 * view.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.os.Handler;
import android.view.View;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ViewShaker {

    /**
     * Tension and friction pairs; each spring gets its own, so the three motions stay out of step.
     */
    private static final SpringConfig CONFIG_SPRING_X = new SpringConfig(600.0, 10.0);
    private static final SpringConfig CONFIG_SPRING_Y = new SpringConfig(200.0, 5.0);
    private static final SpringConfig CONFIG_SPRING_SCALE = new SpringConfig(500.0, 1.0);

    private final SpringSystem springSystem = SpringSystem.create();
    /**
     * Holds the listeners in creation order: X, Y, then scale.
     */
    private final List<ShakingSpringListener> springListeners = Collections.synchronizedList(new ArrayList<ShakingSpringListener>());

    public ViewShaker(float maxTranslateFactorX, float maxScaleFactor) {
        Spring spring = springSystem.createSpring();
        spring.setSpringConfig(CONFIG_SPRING_X);
        ShakingSpringListener springListener = new ShakingSpringListener(spring, ShakingSpringListener.TYPE_TRANSLATE_X, maxTranslateFactorX);
        spring.addListener(springListener);
        springListeners.add(springListener);

        spring = springSystem.createSpring();
        spring.setSpringConfig(CONFIG_SPRING_Y);
        // The Y spring is also given maxTranslateFactorX, so one factor scales both axes.
        springListener = new ShakingSpringListener(spring, ShakingSpringListener.TYPE_TRANSLATE_Y, maxTranslateFactorX);
        spring.addListener(springListener);
        springListeners.add(springListener);

        spring = springSystem.createSpring();
        spring.setSpringConfig(CONFIG_SPRING_SCALE);
        springListener = new ShakingSpringListener(spring, ShakingSpringListener.TYPE_SCALE, maxScaleFactor);
        spring.addListener(springListener);
        springListeners.add(springListener);

    }

    public void setView(View view) {
        // Must be called before start for anything to move, since onSpringUpdate does nothing
        // without a view.
        for (ShakingSpringListener sprinListener : springListeners) {
            sprinListener.setView(view);
        }
    }

    public void start() {
        for (ShakingSpringListener sprinListener : springListeners) {
            sprinListener.start();
        }
    }

    public void stop() {
        for (ShakingSpringListener sprinListener : springListeners) {
            sprinListener.stop();
        }
    }

    private static final class ShakingSpringListener implements SpringListener {

        public static final int TYPE_TRANSLATE_X = 0;
        public static final int TYPE_TRANSLATE_Y = 1;
        public static final int TYPE_SCALE = 2;

        /**
         * Bound to the constructing thread's Looper, and the restart loop runs on that thread.
         */
        private final Handler handler = new Handler();

        /**
         * Weak references keep the listener from holding the spring or view alive, and a cleared
         * spring simply skips end-value changes.
         */
        private final WeakReference<Spring> springRef;
        private WeakReference<View> viewRef;

        private final int propType;
        private final float propScaleFactor;

        private Runnable startRunnable;

        public ShakingSpringListener(Spring spring, int type, float scaleFactor) {
            springRef = new WeakReference<Spring>(spring);
            propType = type;
            propScaleFactor = scaleFactor;
        }

        public ShakingSpringListener start() {
            // Removing first keeps a single pending restart, so repeated start calls do not stack
            // loops.
            handler.removeCallbacks(startRunnable);
            // Math.random() is in [0,1), so the delay is 250 to 1249 ms; e.g. 0.5 gives 750 ms.
            long delay = (long) (Math.random() * 1000 + 250);
            handler.postDelayed(startRunnable = new Runnable() {
                @Override
                public void run() {
                    start();
                }
            }, delay);
            Spring spring = springRef.get();
            if (spring != null) {
                // The spring then animates toward a random value in [0,1), and onSpringUpdate
                // applies each step.
                spring.setEndValue(Math.random());
            }
            return this;
        }

        public ShakingSpringListener stop() {
            handler.removeCallbacks(startRunnable);
            Spring spring = springRef.get();
            if (spring != null) {
                // Easing to 0 brings back zero translation and scale 1.
                spring.setEndValue(0);
            }
            return this;
        }

        public ShakingSpringListener setView(View view) {
            viewRef = new WeakReference<View>(view);
            return this;
        }

        @Override
        public void onSpringUpdate(Spring spring) {
            View view = null;
            if (viewRef != null) {
                view = viewRef.get();
            }
            if (view != null) {
                onSpringUpdate(spring, view);
            }
        }

        private void onSpringUpdate(Spring spring, View view) {
            // The spring's current value, which may overshoot its target.
            float val = (float) spring.getCurrentValue();
            switch (propType) {
                case TYPE_TRANSLATE_X:
                    // Value v moves the view by v times width times the factor; e.g. v 0.5, width
                    // 400 and factor 0.05 give 10 px.
                    view.setTranslationX(val * view.getWidth() * propScaleFactor);
                    break;

                case TYPE_TRANSLATE_Y:
                    view.setTranslationY(val * view.getHeight() * propScaleFactor);
                    break;

                case TYPE_SCALE:
                    // The view only shrinks: v 0.4 with factor 0.1 gives 0.96 on both axes, and v
                    // 0 gives 1.
                    float s = 1.0f - val * propScaleFactor;
                    view.setScaleX(s);
                    view.setScaleY(s);
                    break;
            }
        }

        /**
         * The remaining callbacks are left empty because only value updates are applied.
         */
        @Override
        public void onSpringAtRest(Spring spring) {
        }

        @Override
        public void onSpringActivate(Spring spring) {
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
        }
    }

}
