/*
 * Replays the near-subject capture flow with its own layout, title and step texts for a far
 * subject. The step handling in the near page reads these through the overridden getters.
 * newInstance clamps a negative start step to 0.
 */
package com.taldarex.seene.android.ui.tutorial;

import com.taldarex.seene.android.core.R;

/**
 * The capture steps again with the subject far away.
 */
public class CaptureFarTutorialFragment extends CaptureNearTutorialFragment {

    public static CaptureFarTutorialFragment newInstance(int position) {
        return withPosition(new CaptureFarTutorialFragment(), position);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_capture_far;
    }

    @Override
    protected int getTitleResId() {
        return R.string.tutorial_capture_far_title;
    }

    @Override
    protected int[] getStepDescriptionResIds() {
        // The near page indexes this array by step position 0 to 2, so it needs exactly three
        // entries in step order.
        return new int[] {
                R.string.tutorial_capture_far_step1,
                R.string.tutorial_capture_far_step2,
                R.string.tutorial_capture_far_step3
        };
    }
}
