/*
 * Shows items in a ListView whose adapter is a HeaderFooterListAdapter wrapping a
 * SingleTypeAdapter built by the subclass. onViewCreated finds the list, routes clicks and long
 * clicks to overridable methods, attaches the shared MultiScrollListener and calls configureList
 * to install the adapter. Loaded items reach the inner adapter through setItems, and onDestroyView
 * detaches the listeners and drops the list reference.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.taldarex.seene.android.core.R;

import java.util.List;

/**
 * Specialization of {@link ItemsFragment} with a {@link ListView} as the items view.
 *
 * @param <E> the type of items this fragment displays.
 */
public abstract class ItemsListFragment<E> extends ItemsFragment<E> {
    protected ListView listView;

    protected MultiScrollListener multiScrollListener;

    /**
     * The layout must contain a ListView with android.R.id.list, because onViewCreated casts and
     * uses it without a null check.
     */
    protected int getContentViewResId() {
        return R.layout.item_list_inset_divider;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The scroll listener exists from attach until onDetach, so addOnScrollListener has no
        // effect outside that span.
        multiScrollListener = new MultiScrollListener();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = (ListView) view.findViewById(android.R.id.list);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((ListView) parent, v, position, id);
            }
        });
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                return onListItemLongClick((ListView) parent, v, position, id);
            }
        });
        this.listView.setOnScrollListener(multiScrollListener);

        // configureList runs after listView is assigned because the default createAdapter passes
        // getListView() to the HeaderFooterListAdapter.
        configureList(getActivity(), listView);
    }

    @Override
    public void onDestroyView() {
        if (listView != null) {
            // All three listeners are cleared so the list no longer calls back into this fragment
            // once its view is gone.
            listView.setOnItemClickListener(null);
            listView.setOnItemLongClickListener(null);
            listView.setOnScrollListener(null);
            listView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        multiScrollListener = null;
        super.onDetach();
    }

    /**
     * Override this method to configure the listview and set the internal adapter.
     */
    protected void configureList(Activity activity, ListView listView) {
        listView.setAdapter(createAdapter());
    }

    @Override
    public void setItems(List<E> items) {
        // Only re-show the items view when the number of items changed.
        boolean showItemsView = getItems().size() != items.size();

        // The size is compared before the list is replaced: going from 5 to 8 items calls
        // showItems, while 8 to 8 only refreshes the inner adapter. The list must exist with a
        // HeaderFooterListAdapter set, because getListAdapter is dereferenced without a check.
        super.setItems(items);
        getListAdapter().getWrappedAdapter().setItems(items);

        if (showItemsView) {
            showItems();
        }
    }

    /**
     * Creates the adapter to be put in the ListView, wrapping an adapter initialized with the
     * items from {@link #getItems()}.
     */
    protected HeaderFooterListAdapter<SingleTypeAdapter<E>> createAdapter() {
        SingleTypeAdapter<E> singleTypeAdapter = createAdapter(getItems());
        return new HeaderFooterListAdapter(getListView(), singleTypeAdapter);
    }

    /**
     * Creates the adapter wrapped by the ListView's {@link #getListAdapter()} adapter, initialized
     * with given items.
     */
    protected abstract SingleTypeAdapter<E> createAdapter(List<E> items);

    public ListView getListView() {
        return listView;
    }

    @Override
    public View getItemsView() {
        return listView;
    }

    protected HeaderFooterListAdapter<SingleTypeAdapter<E>> getListAdapter() {
        // The cast assumes that the adapter installed by configureList or setListAdapter is a
        // HeaderFooterListAdapter.
        return listView != null ? ((HeaderFooterListAdapter<SingleTypeAdapter<E>>) listView.getAdapter()) : null;
    }

    protected ItemsListFragment<E> notifyDataSetChanged() {
        HeaderFooterListAdapter<SingleTypeAdapter<E>> root = getListAdapter();
        // Only the inner SingleTypeAdapter is notified, and nothing happens while there is no list
        // or adapter.
        if (root != null) {
            SingleTypeAdapter<E> typeAdapter = root.getWrappedAdapter();
            if (typeAdapter != null) {
                typeAdapter.notifyDataSetChanged();
            }
        }
        return this;
    }

    protected ItemsListFragment<E> setListAdapter(ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        return this;
    }

    /**
     * Does nothing by default; subclasses override it to react to taps.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    public boolean onListItemLongClick(ListView l, View v, int position, long id) {
        return false;
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Direction -1 tests upward scrolling, so this is true only while the list is not at its
        // top.
        return listView != null && isUsable() && ViewCompat.canScrollVertically(listView, -1);
    }

    public ItemsListFragment<E> addOnScrollListener(AbsListView.OnScrollListener l) {
        if (multiScrollListener != null) {
            multiScrollListener.addListener(l);
        }
        return this;
    }

    public ItemsListFragment<E> removeOnScrollListener(AbsListView.OnScrollListener l) {
        if (multiScrollListener != null) {
            multiScrollListener.removeListener(l);
        }
        return this;
    }
}
