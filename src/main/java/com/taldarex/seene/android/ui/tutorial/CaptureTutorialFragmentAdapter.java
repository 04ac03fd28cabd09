/*
 * Supplies the capture tutorial pager with one fragment per CaptureTutorialPage in the given list.
 * The near and far pages receive initPosition, which stays -1 until
 * setInitiateFragmentWithPosition is called.
 */
package com.taldarex.seene.android.ui.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.taldarex.seene.android.ui.util.FragmentStatePagerAdapter;

import java.util.List;

public class CaptureTutorialFragmentAdapter extends FragmentStatePagerAdapter<CaptureTutorialPage> {

    private int initPosition = -1;

    public CaptureTutorialFragmentAdapter(FragmentActivity activity, List<CaptureTutorialPage> items) {
        super(activity.getSupportFragmentManager(), items);
    }

    @Override
    public Fragment getItem(int position) {
        // Maps the page type at this index to a new fragment. All four constants are handled, but
        // any type not listed would leave the fragment null.
        CaptureTutorialPage type = getItems().get(position);
        Fragment fragment = null;
        switch (type) {
            case INTRO:
                fragment = CaptureIntroTutorialFragment.newInstance();
                break;
            case NEAR:
                fragment = CaptureNearTutorialFragment.newInstance(initPosition);
                break;
            case FAR:
                fragment = CaptureFarTutorialFragment.newInstance(initPosition);
                break;
            case OUTRO:
                fragment = CaptureOutroTutorialFragment.newInstance();
                break;
        }
        return fragment;
    }

    /**
     * Affects only fragments built after the call; returning POSITION_NONE lets a data-set change
     * rebuild the existing ones.
     */
    public void setInitiateFragmentWithPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    @Override
    public int getItemPosition(Object object) {
        // Under the PagerAdapter contract this marks every page stale on notifyDataSetChanged, so
        // each one is recreated through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return getItems().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // None of the pages has a title.
        return null;
    }
}
