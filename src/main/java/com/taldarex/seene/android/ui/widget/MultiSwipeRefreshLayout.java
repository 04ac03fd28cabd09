package com.taldarex.seene.android.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Swipe-to-refresh layout whose content may hold several scrolling views: a callback, not the
 * direct child, says whether the content can still scroll up, which blocks the refresh gesture.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    public interface CanChildScrollUpCallback {
        boolean canSwipeRefreshChildScrollUp();
    }

    private CanChildScrollUpCallback canChildScrollUpCallback;

    public MultiSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        // Setting null restores the default check of the direct child.
        canChildScrollUpCallback = callback;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a callback the layout asks its direct child, as SwipeRefreshLayout does.
        if (canChildScrollUpCallback != null) {
            // True means the content can still scroll up, and the pull-to-refresh gesture does not
            // start.
            return canChildScrollUpCallback.canSwipeRefreshChildScrollUp();
        }
        return super.canChildScrollUp();
    }
}
