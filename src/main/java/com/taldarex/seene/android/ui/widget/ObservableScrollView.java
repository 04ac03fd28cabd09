/*
 * Keeps a list of callbacks with no duplicates and, after ScrollView has handled each scroll
 * change, passes every callback the distance moved on each axis.
 */
package com.taldarex.seene.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll view that reports each change of its scroll position to its callbacks.
 */
public class ObservableScrollView extends ScrollView {

    public interface Callback {
        void onScrollChanged(int deltaX, int deltaY);
    }

    private final List<Callback> callbacks = new ArrayList<Callback>();

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adding a callback that is already there does nothing, so each callback hears every scroll
     * once.
     */
    public void addCallbacks(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (Callback callback : callbacks) {
            // Reports deltas, not positions: scrolling from y 100 to 140 reports (0, 40), and
            // scrolling back up gives negative values.
            callback.onScrollChanged(l - oldl, t - oldt);
        }
    }
}
