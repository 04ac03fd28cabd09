/*
 * First intro page, which embeds a bundled model viewer, chosen by a string resource, into
 * primary_container as a child fragment and adds the include_tutorial_intro_phone layout to
 * secondary_container when the layout has one. The shared title and description come from the base
 * class, and visibility hints are passed on to the embedded viewer.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.oemodel.BundledModelViewFragment;
import com.taldarex.seene.android.ui.oemodel.ModelViewFragment;

public final class IntroWelcomeTutorialFragment extends IntroTutorialFragment {

    private ModelViewFragment oeModelViewFragment;

    public static IntroWelcomeTutorialFragment newInstance() {
        return new IntroWelcomeTutorialFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                              Bundle savedInstanceState) {
        // The base inflates the layout and binds the title and description before the child
        // containers are looked up.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        FragmentManager fm = getChildFragmentManager();
        oeModelViewFragment = BundledModelViewFragment.newInstance(getString(R.string.config_walkthrough_welcome_oemodel), false);
        // replace() swaps out any viewer left in the container by an earlier view creation.
        fm.beginTransaction().replace(R.id.primary_container, oeModelViewFragment).commit();

        ViewGroup secondaryContainer = (ViewGroup) root.findViewById(R.id.secondary_container);
        // Null when the inflated layout variant lacks secondary_container, and then nothing extra
        // is added.
        if (secondaryContainer != null) {
            inflater.inflate(R.layout.include_tutorial_intro_phone, secondaryContainer);
        }

        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The pager may set the hint before onCreateView, while the field is still null, and that
        // call is then not passed on.
        if (oeModelViewFragment != null) {
            oeModelViewFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected int getTitle() {
        return R.string.tutorial_intro_welcome_tile;
    }

    @Override
    protected int getDescription() {
        return R.string.tutorial_intro_welcome_description;
    }
}
