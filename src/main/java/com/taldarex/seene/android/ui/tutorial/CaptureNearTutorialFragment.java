package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.view.View;

import com.taldarex.seene.android.core.R;

/**
 * Capture step with the subject near: tap the phone's shutter, the capture runs while the phone
 * moves along an arc, then the done mark shows. Steps: 0 tap, 1 capture, 2 done.
 */
public class CaptureNearTutorialFragment extends CaptureTutorialFragment {

    public static CaptureNearTutorialFragment newInstance(int position) {
        return withPosition(new CaptureNearTutorialFragment(), position);
    }

    /**
     * Generic so the far page builds itself the same way. A negative position becomes 0, for
     * example -1 gives step 0.
     */
    static <F extends CaptureTutorialFragment> F withPosition(F fragment, int position) {
        Bundle args = new Bundle();
        args.putInt("com.taldarex.seene.android.core.extra.POSITION", Math.max(position, 0));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_capture_near;
    }

    protected int getTitleResId() {
        return R.string.tutorial_capture_near_title;
    }

    /**
     * Indexed by the step position in onViewSwitched. Its length must cover steps 0 to 2.
     */
    protected int[] getStepDescriptionResIds() {
        return new int[] {
                R.string.tutorial_capture_near_step1,
                R.string.tutorial_capture_near_step2,
                R.string.tutorial_capture_near_step3
        };
    }

    @Override
    protected void onViewSwitched(View nextView, int position) {
        super.onViewSwitched(nextView, position);
        setTitle(getTitleResId());
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException here, before the switch.
        setDescription(getStepDescriptionResIds()[position]);
        switch (position) {
            case 0:
                hideNextButton();
                // The shake is stopped here too, so returning to the tap step never leaves it
                // running.
                stopPhoneShake();
                highlightPhoneShutterCtrl();
                break;
            case 1:
                // The capture plays by itself and moves on to the done step.
                stopHighlightPhoneShutterCtrl();
                showMovementArc();
                startPhoneShake();
                animateShutterAndShowNext();
                break;
            case 2:
                // The capture step started the shake, and the done step ends it.
                stopPhoneShake();
                showDoneMark();
                showNextButton();
                break;
        }
    }
}
