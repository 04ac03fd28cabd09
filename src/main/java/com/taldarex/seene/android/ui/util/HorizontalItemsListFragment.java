/*
 * Abstract fragment that shows its items in a horizontal HListView wrapped in a header/footer
 * adapter. onAttach creates a scroll multiplexer. onViewCreated wires click, long-click and that
 * multiplexer into the list, then calls configureList to install the adapter from createAdapter.
 * onDestroyView unhooks the listeners and drops the list, and onDetach drops the multiplexer.
 * setItems pushes new data both to the base ItemsFragment and to the wrapped SingleTypeAdapter.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;

import com.taldarex.seene.android.core.R;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

/**
 * Base fragment that shows its items in an {@link HListView}.
 */
public abstract class HorizontalItemsListFragment<E> extends ItemsFragment<E> {

    /**
     * Exists only between onAttach and onDetach and outlives each list view, so scroll listeners
     * added while attached survive view recreation.
     */
    protected HorizontalMultiScrollListener multiScrollListener;
    /**
     * Non-null only between onViewCreated and onDestroyView; the adapter accessors return null
     * outside that window.
     */
    protected HListView listView;

    @Override
    protected int getContentViewResId() {
        return R.layout.item_list_horizontal;
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        multiScrollListener = new HorizontalMultiScrollListener();
    }

    /*
     * (non-Javadoc)
     * @see com.taldarex.seene.android.ui.util.ItemsFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The content layout must hold an HListView with id android.R.id.list, or the next call
        // throws.
        listView = (HListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick((HListView) parent, view, position, id);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onListItemLongClick((HListView) parent, view, position, id);
            }
        });
        // Only the multiplexer is registered, so other listeners join through addOnScrollListener
        // instead of replacing one another.
        listView.setOnScrollListener(multiScrollListener);
        configureList(getActivity(), listView);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnScrollListener(null);
            // Clearing the listeners and the reference keeps the destroyed view from holding this
            // fragment, and makes getListAdapter return null until the next view is created.
            listView = null;
        }
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onDetach()
     */
    @Override
    public void onDetach() {
        multiScrollListener = null;
        super.onDetach();
    }

    /**
     * Override this to modify list configuration. This will only be invoked when a new list is created.
     */
    protected void configureList(Activity activity, HListView listView) {
        // Runs from onViewCreated after listView is assigned, which createAdapter relies on
        // through getListView.
        listView.setAdapter(createAdapter());
    }

    @Override
    protected boolean shouldNotifyOnRefresh(Bundle args) {
        return true;
    }

    @Override
    public void setItems(List<E> items) {
        // Sizes are compared before super.setItems replaces the list: 5 old and 5 new items skip
        // showItems, while 5 and 6 call it. The list view must exist for the next lines.
        boolean showItemsView = getItems().size() != items.size();
        super.setItems(items);
        getListAdapter().getWrappedAdapter().setItems(items);
        if (showItemsView)
            showItems();
    }

    protected HorizontalHeaderFooterListAdapter<SingleTypeAdapter<E>> createAdapter() {
        SingleTypeAdapter<E> listAdapter = createAdapter(getItems());
        // The wrapper receives the live list view and a single-type adapter built from getItems().
        return new HorizontalHeaderFooterListAdapter<SingleTypeAdapter<E>>(getListView(), listAdapter);
    }

    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    public HListView getListView() {
        return listView;
    }

    @Override
    public View getItemsView() {
        return listView;
    }

    protected HorizontalHeaderFooterListAdapter<SingleTypeAdapter<E>> getListAdapter() {
        // The unchecked cast assumes the adapter installed by configureList; a different type set
        // through setListAdapter throws ClassCastException here.
        return listView != null ? (HorizontalHeaderFooterListAdapter<SingleTypeAdapter<E>>) listView.getAdapter() : null;
    }

    protected HorizontalItemsListFragment<E> notifyDataSetChanged() {
        if (getListAdapter() != null) {
            SingleTypeAdapter<E> adapter = getListAdapter().getWrappedAdapter();
            if (adapter != null) {
                // Without a list view or an inner adapter this is a no-op.
                adapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    protected HorizontalItemsListFragment<E> setListAdapter(ListAdapter adapter) {
        if (listView != null) {
            // With no list view the adapter is discarded, not kept for the next view.
            listView.setAdapter(adapter);
        }
        return this;
    }

    /**
     * Callback for when a list item is clicked.
     */
    public void onListItemClick(HListView l, View v, int position, long id) {
    }

    public boolean onListItemLongClick(HListView l, View v, int position, long id) {
        // False leaves the long click unconsumed, so normal long-click handling goes on.
        return false;
    }

    public HorizontalItemsListFragment<E> addOnScrollListener(AbsHListView.OnScrollListener listener) {
        // Before onAttach or after onDetach the listener is ignored, so callers must add it again
        // after reattaching.
        if (multiScrollListener != null) {
            multiScrollListener.addListener(listener);
        }
        return this;
    }

    public HorizontalItemsListFragment<E> removeOnScrollListener(AbsHListView.OnScrollListener listener) {
        if (multiScrollListener != null) {
            multiScrollListener.removeListener(listener);
        }
        return this;
    }

}
