/*
 * Intro tutorial page for sharing: it hides the base layout's secondary container and inflates the
 * share illustration into the primary container, then supplies its title and description string
 * resources.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.util.UIUtils;

public final class IntroShareTutorialFragment extends IntroTutorialFragment {

    public static IntroShareTutorialFragment newInstance() {
        return new IntroShareTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root from the base class is expected to contain both containers; each is checked for
        // null before use.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup secondaryContainer = (ViewGroup) root.findViewById(R.id.secondary_container);
        if (secondaryContainer != null) {
            UIUtils.setGone(secondaryContainer, true);
        }

        ViewGroup primaryContainer = (ViewGroup) root.findViewById(R.id.primary_container);
        if (primaryContainer != null) {
            // The container is passed as parent, so the share layout is attached to it directly.
            inflater.inflate(R.layout.include_tutorial_intro_share, primaryContainer);
        }

        return root;
    }

    @Override
    protected int getTitle() {
        return R.string.tutorial_intro_share_title;
    }

    @Override
    protected int getDescription() {
        return R.string.tutorial_intro_share_description;
    }
}
