package com.taldarex.seene.android.ui.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Adapter whose rows each have a type; the type picks the row's layout and child view ids.
 * Subclasses report the number of types in {@link #getViewTypeCount()}, which must exceed every
 * type used.
 */
public abstract class MultiTypeAdapter extends TypeAdapter {

    private final LayoutInflater inflater;
    private final List<Object> items = new ArrayList<Object>();
    private final List<Integer> types = new ArrayList<Integer>();

    public MultiTypeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void clear() {
        items.clear();
        types.clear();
        notifyDataSetChanged();
    }

    public void addItem(int type, Object item) {
        items.add(item);
        types.add(type);
        notifyDataSetChanged();
    }

    public void addItems(int type, Collection<?> items) {
        for (Object item : items) {
            this.items.add(item);
            types.add(type);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    protected abstract int getChildLayoutId(int type);

    protected abstract int[] getChildViewIds(int type);

    /**
     * Runs once for each new row of the given type, after its child views are looked up; they are
     * current during the call.
     */
    protected View initialize(int type, View view) {
        return initializeChildren(view, getChildViewIds(type));
    }

    /**
     * Binds the item to its row; the row's child views are current during the call.
     */
    protected abstract void update(int position, Object item, int type);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            convertView = initialize(type, inflater.inflate(getChildLayoutId(type), parent, false));
        }
        setCurrentView(convertView);
        update(position, getItem(position), type);
        return convertView;
    }
}
