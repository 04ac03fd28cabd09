package com.taldarex.seene.android.ui.tutorial;

import com.taldarex.seene.android.core.R;

/**
 * Last capture tutorial page: its replay button goes through the steps again, its next button
 * ends the tutorial.
 */
public class CaptureOutroTutorialFragment extends CaptureTutorialFragment {

    /**
     * No arguments are set, so it carries no position.
     */
    public static CaptureOutroTutorialFragment newInstance() {
        return new CaptureOutroTutorialFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_capture_outro;
    }
}
