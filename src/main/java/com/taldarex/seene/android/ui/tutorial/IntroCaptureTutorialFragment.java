/*
 * Intro tutorial page for capturing: it reuses the base intro layout, hides the secondary
 * container and fills the primary container with the capture illustration.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.util.UIUtils;

public class IntroCaptureTutorialFragment extends IntroTutorialFragment {

    public static IntroCaptureTutorialFragment newInstance() {
        return new IntroCaptureTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the root, which is expected to contain the primary and secondary
        // containers.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup secondaryContainer = (ViewGroup) root.findViewById(R.id.secondary_container);
        if (secondaryContainer != null) {
            // Hide placeholder
            UIUtils.setGone(secondaryContainer, true);
        }

        ViewGroup primaryContainer = (ViewGroup) root.findViewById(R.id.primary_container);
        if (primaryContainer != null) {
            // Passing the container as parent attaches the inflated layout to it directly.
            inflater.inflate(R.layout.include_tutorial_into_capture, primaryContainer);
        }

        return root;
    }

    @Override
    protected int getTitle() {
        return R.string.tutorial_intro_capture_title;
    }

    @Override
    protected int getDescription() {
        return R.string.tutorial_intro_capture_description;
    }
}
