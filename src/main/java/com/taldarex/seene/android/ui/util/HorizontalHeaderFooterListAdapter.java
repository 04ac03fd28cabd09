package com.taldarex.seene.android.ui.util;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.WrapperListAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a horizontal list's adapter with footer views that can be added and removed after the
 * adapter is set; footers come after the wrapped adapter's items, are not recycled and not
 * clickable.
 *
 * @param <E> the type of the wrapped adapter.
 */
public class HorizontalHeaderFooterListAdapter<E extends BaseAdapter> extends BaseAdapter implements WrapperListAdapter {

    private final E wrapped;
    private final List<View> footers = new ArrayList<View>();

    public HorizontalHeaderFooterListAdapter(HListView view, E adapter) {
        this.wrapped = adapter;
        // Changes of the wrapped adapter reach the list through this one.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public HorizontalHeaderFooterListAdapter<E> addFooter(View view) {
        footers.add(view);
        notifyDataSetChanged();
        return this;
    }

    public boolean removeFooter(View view) {
        boolean removed = footers.remove(view);
        if (removed) {
            notifyDataSetChanged();
        }
        return removed;
    }

    @Override
    public E getWrappedAdapter() {
        return wrapped;
    }

    @Override
    public int getCount() {
        return wrapped.getCount() + footers.size();
    }

    @Override
    public Object getItem(int position) {
        return position < wrapped.getCount() ? wrapped.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
    }

    @Override
    public boolean hasStableIds() {
        return wrapped.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return footers.isEmpty() && wrapped.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return position < wrapped.getCount() && wrapped.isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int count = wrapped.getCount();
        return position < count ? wrapped.getView(position, convertView, parent) : footers.get(position - count);
    }
}
