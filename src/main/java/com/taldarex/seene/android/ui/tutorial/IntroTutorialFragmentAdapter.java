/*
 * Turns an ordered list of IntroTutorialPage values into a new tutorial fragment for each position
 * of the activity's pager. The activity replaces the list through setItems when depth-filter
 * support changes, and getItemPosition makes the pager rebuild its pages.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldarex.seene.android.ui.util.FragmentStatePagerAdapter;

import java.util.List;

class IntroTutorialFragmentAdapter extends FragmentStatePagerAdapter<IntroTutorialPage> {

    public IntroTutorialFragmentAdapter(FragmentActivity activity, List<IntroTutorialPage> items) {
        super(activity.getSupportFragmentManager(), items);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, and the switch covers all four enum values.
        IntroTutorialPage tutorialPage = getItems().get(position);
        Fragment targetFragment = null;

        switch (tutorialPage) {
            case WELCOME:
                targetFragment = IntroWelcomeTutorialFragment.newInstance();
                break;
            case EFFECTS:
                targetFragment = IntroEffectsTutorialFragment.newInstance();
                break;
            case SHARE:
                targetFragment = IntroShareTutorialFragment.newInstance();
                break;
            case CAPTURE:
                targetFragment = IntroCaptureTutorialFragment.newInstance();
                break;
        }

        return targetFragment;
    }

    /**
     * POSITION_NONE marks every existing page as removed, so after a swap such as inserting
     * EFFECTS at index 1, the pages are recreated instead of keeping fragments at shifted
     * positions.
     */
    @Override
    public int getItemPosition(Object object) {
        // Needed to notify page data set changes.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

}
