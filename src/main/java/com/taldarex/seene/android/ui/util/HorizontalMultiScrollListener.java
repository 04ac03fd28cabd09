/*
 * Fan-out scroll listener: the horizontal list holds only this one, and it passes each state
 * change and scroll event to every registered listener in the order they were added.
 */
package com.taldarex.seene.android.ui.util;

import it.sephiroth.android.library.widget.AbsHListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards all scroll events to all of its listeners.
 */
public final class HorizontalMultiScrollListener implements AbsHListView.OnScrollListener {

    /**
     * Duplicates are allowed, so adding a listener twice delivers each event to it twice;
     * removeListener takes out one occurrence.
     */
    final List<AbsHListView.OnScrollListener> listeners = new ArrayList<AbsHListView.OnScrollListener>();

    public void addListener(AbsHListView.OnScrollListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AbsHListView.OnScrollListener listener) {
        listeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * @see it.sephiroth.android.library.widget.AbsHListView.OnScrollListener#onScrollStateChanged(it.sephiroth.android.library.widget.AbsHListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        // Adding or removing a listener from inside a callback changes the list mid-iteration and
        // makes the ArrayList iterator throw ConcurrentModificationException.
        for (AbsHListView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }

    /*
     * (non-Javadoc)
     * @see it.sephiroth.android.library.widget.AbsHListView.OnScrollListener#onScroll(it.sephiroth.android.library.widget.AbsHListView, int, int, int)
     */
    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (AbsHListView.OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
