/*
 * Pager adapter that tracks which fragment page is primary and exposes it through
 * FragmentProvider. It asks the activity to rebuild its options menu whenever that page changes.
 */
package com.taldarex.seene.android.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements FragmentProvider {

    private Fragment selected;
    private final FragmentActivity activity;

    public FragmentPagerAdapter(FragmentActivity activity) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
    }

    @Override
    public Fragment getSelected() {
        return selected;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        boolean invalidate;
        if (object instanceof Fragment) {
            // setPrimaryItem repeats for the same page, and this identity check makes only a real
            // change invalidate the menu.
            invalidate = object != selected;
            selected = (Fragment) object;
        } else {
            // A non-fragment object clears the selection and still invalidates, while a null
            // object does not.
            invalidate = object != null;
            selected = null;
        }

        if (invalidate) {
            activity.invalidateOptionsMenu();
        }
    }
}
