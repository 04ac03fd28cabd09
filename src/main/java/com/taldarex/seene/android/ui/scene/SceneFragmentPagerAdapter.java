/*
 * Pager adapter that builds a new SceneViewFragment for the scene at each position of the list
 * held by the base class. The page count is that list's size, so positions run from 0 to size
 * minus 1.
 */
package com.taldarex.seene.android.ui.scene;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.taldarex.seene.android.ui.util.FragmentStatePagerAdapter;
import com.taldarex.seene.api.Scene;

import java.util.List;

/**
 * One SceneViewFragment per scene of the list.
 */
public class SceneFragmentPagerAdapter extends FragmentStatePagerAdapter<Scene> {

    public SceneFragmentPagerAdapter(FragmentManager fm, List<Scene> scenes) {
        super(fm, scenes);
    }

    @Override
    public Fragment getItem(int position) {
        return SceneViewFragment.newInstance(getItems().get(position));
    }

    @Override
    public int getCount() {
        return getItems().size();
    }
}
