package com.taldarex.seene.android.ui.tutorial;

import com.taldarex.seene.android.core.R;

/**
 * First capture tutorial page: what a capture is; its next button moves on.
 */
public class CaptureIntroTutorialFragment extends CaptureTutorialFragment {

    /**
     * No arguments are set, so it carries no position.
     */
    public static CaptureIntroTutorialFragment newInstance() {
        return new CaptureIntroTutorialFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_tutorial_capture_intro;
    }
}
