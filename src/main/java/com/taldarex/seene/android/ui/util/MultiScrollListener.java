package com.taldarex.seene.android.ui.util;

import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards all scroll events to all of its listeners.
 */
public final class MultiScrollListener implements AbsListView.OnScrollListener {

    /**
     * Called in insertion order; a listener added twice receives each event twice.
     */
    final List<AbsListView.OnScrollListener> listeners = new ArrayList<AbsListView.OnScrollListener>();

    public void addListener(AbsListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AbsListView.OnScrollListener listener) {
        // Removes only the first matching entry.
        listeners.remove(listener);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
