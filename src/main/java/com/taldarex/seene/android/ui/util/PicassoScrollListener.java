/*
 * Pauses and resumes Picasso requests carrying one tag according to the scroll state of a vertical
 * AbsListView or a horizontal AbsHListView. The state callbacks of both listener interfaces go to
 * one private method, and the onScroll callbacks do nothing.
 */
package com.taldarex.seene.android.ui.util;

import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AbsHListView;

public class PicassoScrollListener implements AbsListView.OnScrollListener, AbsHListView.OnScrollListener {

    private final Picasso picasso;
    private final Object tag;

    public PicassoScrollListener(Picasso picasso, Object tag) {
        this.picasso = picasso;
        this.tag = tag;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Requests stay active while the list is idle or dragged by a finger, and are paused in every
     * other state, such as a fling. Both widget types are compared against the AbsListView
     * constants.
     */
    private void onScrollStateChanged(int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            picasso.resumeTag(tag);
        } else {
            picasso.pauseTag(tag);
        }
    }
}
