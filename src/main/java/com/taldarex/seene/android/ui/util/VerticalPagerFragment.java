/*
 * Base fragment that shows items in a VerticalViewPager backed by a FragmentStatePagerAdapter and
 * tracks the selected page. The position comes from the POSITION argument at attach, is replaced
 * by saved state in onActivityCreated, and is updated by onPageSelected while items are shown.
 * Page selections are also forwarded to a parent implementing OnPageSelectedListener. setItems
 * passes each new list to the adapter. viewPager is null outside the view's lifetime, so several
 * helpers check it before use.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.widget.VerticalViewPager;
import com.taldarex.seene.android.util.FragmentUtils;

import java.util.List;

public abstract class VerticalPagerFragment<E> extends ItemsFragment<E> implements ViewPager.OnPageChangeListener {

    /**
     * Implemented by a parent fragment or the activity to learn which page became selected.
     */
    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    /**
     * Last selected item position
     */
    protected int selectedPosition = -1;

    /**
     * Cleared in onDetach so the fragment does not hold on to a parent it has left.
     */
    protected OnPageSelectedListener onPageSelectedListener;

    protected VerticalViewPager viewPager;

    public VerticalPagerFragment() {
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.item_pager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Allow parents or the activity to track page selection
        onPageSelectedListener = FragmentUtils.getParent(this, OnPageSelectedListener.class);

        // Restore selected position
        Bundle arguments = getArguments();
        if (arguments != null) {
            // -1 means not yet set, so the argument is read only once and does not overwrite a
            // position kept from earlier.
            if (selectedPosition == -1) {
                selectedPosition = arguments.getInt("com.taldarex.seene.android.core.extra.POSITION");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (VerticalViewPager) view.findViewById(R.id.vvp);
        configureViewPager(getActivity(), getViewPager());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved position wins over the argument; if the key is missing, 0 is used.
        selectedPosition = savedInstanceState != null
                ? savedInstanceState.getInt("com.taldarex.seene.android.core.extra.POSITION", 0)
                : selectedPosition;

        // Set here, after onViewCreated has created the pager.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onDetach() {
        onPageSelectedListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Cleared so nothing keeps the destroyed view; getPagerAdapter then returns null.
        viewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.taldarex.seene.android.core.extra.POSITION", selectedPosition);
    }

    protected void configureViewPager(Activity activity, VerticalViewPager viewPager) {
        // The adapter starts with whatever getItems() holds at this point.
        viewPager.setAdapter(createAdapter());
    }

    @Override
    protected boolean shouldNotifyOnRefresh(Bundle args) {
        return true;
    }

    @Override
    public void forceRefresh() {
        // When force refresh, it will always go to the first entry
        selectedPosition = 0;
        super.forceRefresh();
    }

    @Override
    public void setItems(List<E> items) {
        // Sizes are compared before super replaces the items; a new list with the same count, such
        // as 10 then 10, updates the adapter without calling showItems.
        boolean showItems = getItems().size() != items.size();
        super.setItems(items);

        // Not null-checked, so setItems needs the view and its adapter to exist.
        getPagerAdapter().setItems(items);
        if (showItems) {
            showItems();
        }
    }

    protected FragmentStatePagerAdapter<E> createAdapter() {
        return createAdapter(getItems());
    }

    protected abstract FragmentStatePagerAdapter<E> createAdapter(List<E> items);

    public VerticalViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public View getItemsView() {
        return viewPager;
    }

    @SuppressWarnings("unchecked")
    protected FragmentStatePagerAdapter<E> getPagerAdapter() {
        return viewPager != null ? (FragmentStatePagerAdapter<E>) viewPager.getAdapter() : null;
    }

    protected VerticalPagerFragment<E> notifyDataSetChanged() {
        FragmentStatePagerAdapter<E> adapter = getPagerAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    protected VerticalPagerFragment<E> setPagerAdapter(FragmentStatePagerAdapter<E> adapter) {
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }
        return this;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Not used
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Not used
    }

    @Override
    public void onPageSelected(int position) {
        // Only records selections while items are shown, so the restored position is not
        // overwritten while they are hidden.
        if (areItemsShown()) {
            selectedPosition = position;
        }
        if (onPageSelectedListener != null) {
            onPageSelectedListener.onPageSelected(position);
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // True only past the first page; false when the pager is missing, the fragment is
        // unusable, or the pager has no children.
        return viewPager != null && isUsable() && viewPager.getChildCount() > 0 && viewPager.getCurrentItem() > 0;
    }
}
