/*
 * Shows items in a HeaderGridView and tracks which grid position is selected. The position starts
 * from the POSITION fragment argument, is replaced by any saved instance state in
 * onActivityCreated, changes on item clicks and is written back in onSaveInstanceState. Loaded
 * items go from ItemsFragment.onLoadFinished into setItems, which hands them to the
 * SingleTypeAdapter that createAdapter builds during onViewCreated. All grid scroll events pass
 * through one MultiScrollListener, so several listeners can be registered with
 * addOnScrollListener.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.widget.HeaderGridView;
import com.taldarex.seene.android.util.FragmentUtils;

import java.util.List;

// TODO Merge with ItemsListFragment
public abstract class ItemsGridFragment<E> extends ItemsFragment<E> {
    /**
     * INVALID_POSITION means no position has been chosen yet, which lets onAttach tell a fresh
     * fragment from one whose position is already set.
     */
    protected int selectedPosition = GridView.INVALID_POSITION;
    protected HeaderGridView gridView;

    protected MultiScrollListener multiScrollListener;

    protected OnItemSelectedListener onItemSelectedListener;

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    protected int getContentViewResId() {
        return R.layout.item_grid;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is looked up with FragmentUtils.getParent and checked for null before its
        // use in onGridItemClick.
        onItemSelectedListener = FragmentUtils.getParent(this, OnItemSelectedListener.class);
        // Created before onViewCreated attaches it to the grid; onDetach clears it again.
        multiScrollListener = new MultiScrollListener();

        if (getArguments() != null && selectedPosition == GridView.INVALID_POSITION) {
            // getInt without a default gives 0 when the arguments lack the POSITION key.
            selectedPosition = getArguments().getInt("com.taldarex.seene.android.core.extra.POSITION");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.gridView = (HeaderGridView) view.findViewById(R.id.gridview);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onGridItemClick((GridView) parent, v, position, id);
            }
        });
        this.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                return onGridItemLongClick((GridView) parent, v, position, id);
            }
        });
        this.gridView.setOnScrollListener(multiScrollListener);

        configureGrid(getActivity(), getGridView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int position = selectedPosition;
        // Saved state wins over the argument value, and a saved bundle without the key gives 0.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("com.taldarex.seene.android.core.extra.POSITION", 0);
        }
        selectedPosition = position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("com.taldarex.seene.android.core.extra.POSITION", selectedPosition);
    }

    @Override
    public void onDestroyView() {
        if (gridView != null) {
            gridView.setOnScrollListener(null);
            gridView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        onItemSelectedListener = null;
        multiScrollListener = null;
        super.onDetach();
    }

    /**
     * Override this method to configure the gridview and set the internal adapter.
     */
    protected void configureGrid(Activity activity, GridView gridView) {
        gridView.setAdapter(createAdapter());
    }

    @Override
    public void forceRefresh() {
        // A forced reload resets the selection to position 0 before ItemsFragment restarts the
        // loader with the force flag.
        selectedPosition = 0;
        super.forceRefresh();
    }

    @Override
    protected boolean shouldNotifyOnRefresh(Bundle args) {
        // Grids notify the OnRefreshingStateListener on every refresh, not only on forced ones as
        // ItemsFragment does.
        return true;
    }

    @Override
    public void setItems(List<E> items) {
        // Only re-show the items view when the number of items changed.
        boolean showItemsView = getItems().size() != items.size();

        // The size test must run before super.setItems replaces the list: 20 old and 20 new items
        // only update the adapter, while 0 old and 20 new also call showItems. The grid must exist
        // and hold an adapter here, or getGridAdapter returns null.
        super.setItems(items);
        getGridAdapter().setItems(items);

        if (showItemsView) {
            showItems();
        }
    }

    /**
     * Creates the adapter to be put in the GridView, initialized with the items from
     * {@link #getItems()}.
     */
    protected SingleTypeAdapter<E> createAdapter() {
        return createAdapter(getItems());
    }

    /**
     * Creates the adapter to be put in the GridView, initialized with the given items.
     */
    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    public GridView getGridView() {
        return gridView;
    }

    @Override
    public View getItemsView() {
        return gridView;
    }

    protected SingleTypeAdapter<E> getGridAdapter() {
        SingleTypeAdapter<E> typeAdapter = null;
        if (gridView != null) {
            ListAdapter adapter;
            // After headers are added, the grid's adapter is a HeaderViewGridAdapter, so the
            // SingleTypeAdapter is unwrapped from it. Otherwise the adapter itself must be a
            // SingleTypeAdapter or the cast throws. The method returns null while no grid view
            // exists.
            if (gridView.getAdapter() instanceof HeaderGridView.HeaderViewGridAdapter) {
                @SuppressWarnings("rawtypes")
                HeaderGridView.HeaderViewGridAdapter wrapped = (HeaderGridView.HeaderViewGridAdapter) gridView.getAdapter();
                adapter = wrapped.getWrappedAdapter();
            } else {
                adapter = gridView.getAdapter();
            }
            @SuppressWarnings("unchecked")
            SingleTypeAdapter<E> castedAdapter = (SingleTypeAdapter<E>) adapter;
            typeAdapter = castedAdapter;
        }
        return typeAdapter;
    }

    protected ItemsGridFragment<E> notifyDataSetChanged() {
        SingleTypeAdapter<E> typeAdapter = getGridAdapter();
        if (typeAdapter != null) {
            typeAdapter.notifyDataSetChanged();
        }
        return this;
    }

    /**
     * An adapter that is not a SingleTypeAdapter, wrapped or not, makes the cast in getGridAdapter
     * throw.
     */
    protected ItemsGridFragment<E> setGridAdapter(ListAdapter adapter) {
        if (gridView != null) {
            gridView.setAdapter(adapter);
        }
        return this;
    }

    public void onGridItemClick(GridView l, View v, int position, long id) {
        // The clicked position becomes the selection that onSaveInstanceState stores.
        selectedPosition = position;
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(selectedPosition);
        }
    }

    public boolean onGridItemLongClick(GridView l, View v, int position, long id) {
        return false;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Direction -1 asks whether the grid can scroll up, so this is true only while the grid of
        // a usable fragment is not at its top.
        return gridView != null && isUsable() && ViewCompat.canScrollVertically(gridView, -1);
    }

    public ItemsGridFragment<E> addOnScrollListener(AbsListView.OnScrollListener l) {
        // Listeners can be added only between onAttach and onDetach; outside that span the call
        // does nothing.
        if (multiScrollListener != null) {
            multiScrollListener.addListener(l);
        }
        return this;
    }

    public ItemsGridFragment<E> removeOnScrollListener(AbsListView.OnScrollListener l) {
        if (multiScrollListener != null) {
            multiScrollListener.removeListener(l);
        }
        return this;
    }
}
