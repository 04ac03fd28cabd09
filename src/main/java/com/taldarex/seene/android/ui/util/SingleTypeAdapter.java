package com.taldarex.seene.android.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter whose rows all come from one layout. Subclasses name the row's child views in
 * {@link #getChildViewIds()} and bind an item to them in {@link #update(int, Object)}, addressing
 * them by index.
 *
 * @param <V> the type of items.
 */
public abstract class SingleTypeAdapter<V> extends TypeAdapter {

    private final LayoutInflater inflater;
    private final int layoutId;
    /**
     * Never null, because both setters turn a null into an empty array.
     */
    private Object[] items = new Object[0];

    public SingleTypeAdapter(Context context, int layoutResourceId) {
        this(LayoutInflater.from(context), layoutResourceId);
    }

    public SingleTypeAdapter(LayoutInflater inflater, int layoutResourceId) {
        this.inflater = inflater;
        this.layoutId = layoutResourceId;
    }

    /**
     * Replaces the items; a null array or list empties the adapter.
     */
    public void setItems(Object[] items) {
        // The array is kept, not copied, so later changes to it show only after another notify.
        this.items = items != null ? items : new Object[0];
        notifyDataSetChanged();
    }

    public void setItems(List<?> items) {
        // toArray copies the list, so later changes to the list show only after setItems is called
        // again.
        setItems(items != null ? items.toArray() : null);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @SuppressWarnings("unchecked")
    @Override
    public V getItem(int position) {
        return (V) items[position];
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows a place in the list, not an item.
        return position;
    }

    /**
     * Ids of the row's child views; the index of an id is the index the bind methods take.
     */
    protected abstract int[] getChildViewIds();

    /**
     * Runs once for each new row, after its child views are looked up.
     */
    protected View initialize(View view) {
        return initializeChildren(view, getChildViewIds());
    }

    /**
     * Binds the item to the row; the row's child views are current during the call.
     */
    protected void update(int position, View view, V item) {
        // Must come before update(position, item), which reaches the child views by index.
        setCurrentView(view);
        update(position, item);
    }

    protected abstract void update(int position, V item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated without being attached to the parent, and its child views are
            // looked up once. Recycled rows already carry them in their tag.
            convertView = initialize(inflater.inflate(layoutId, parent, false));
        }
        update(position, convertView, getItem(position));
        return convertView;
    }
}
