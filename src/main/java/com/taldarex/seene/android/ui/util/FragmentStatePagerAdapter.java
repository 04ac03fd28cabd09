package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list of items, one fragment per item, whose fragments are dropped and
 * their state saved when they leave the pager. It tracks the current page's fragment so the
 * activity's options menu can follow it.
 *
 * @param <E> the type of items.
 */
public abstract class FragmentStatePagerAdapter<E> extends android.support.v4.app.FragmentStatePagerAdapter implements FragmentProvider {

    private List<E> items;
    private Fragment selected;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager, List<E> items) {
        super(fragmentManager);
        this.items = items;
    }

    public List<E> getItems() {
        return items;
    }

    /**
     * Replaces the items and updates the pager.
     */
    public void setItems(List<E> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getSelected() {
        return selected;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // As FragmentPagerAdapter, the activity's menu is rebuilt when the current page changes.
        if (object != selected && container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).invalidateOptionsMenu();
        }
        selected = object instanceof Fragment ? (Fragment) object : null;
    }
}
