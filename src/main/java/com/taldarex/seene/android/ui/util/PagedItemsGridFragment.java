/*
 * Adds page-by-page loading from a ResourcePager to the grid fragment. The loader fetches the next
 * page into the pager, resetting it first on a forced refresh, and returns the pager's resources;
 * onLoadFinished then passes them to setItems. When scrolling stops with the last loaded item on
 * screen and no loader is running, showMore restarts the loader for another page. The overridden
 * refresh only re-shows what the pager already holds.
 */
package com.taldarex.seene.android.ui.util;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.GridView;

import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.ResourcePager;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public abstract class PagedItemsGridFragment<E> extends ItemsGridFragment<E> implements AbsListView.OnScrollListener {
    protected ResourcePager<E> pager;

    protected abstract ResourcePager<E> createPager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager is created once per fragment instance and replaced only by
        // refreshWithProgress.
        pager = createPager();
    }

    @Override
    public void onStart() {
        super.onStart();
        addOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh here copies the pager's current resources into the grid without loading. The
        // stored selection is then applied with setSelection rather than a smooth scroll.
        refresh();

        // Initialize the first position
        setSelectedPosition(selectedPosition, false);
    }

    @Override
    public void onStop() {
        removeOnScrollListener(this);
        super.onStop();
    }

    @Override
    public Loader<List<E>> onCreateLoader(int id, Bundle args) {
        // The flag is captured from args when the loader is created, since loadData does not
        // receive them.
        final boolean forceRefresh = isForceRefresh(args);
        return new AccountScopedSupportThrowableLoader<List<E>>(getActivity(), getItems()) {
            @Override
            public List<E> loadData() throws IOException {
                if (forceRefresh) {
                    pager.reset();
                }
                pager.next();
                return pager.getResources();
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            return;
        }

        // Load the next page once the last loaded item is visible.
        if (isUsable()
                && pager.hasNext() && pager.size() != 0
                && !getLoaderManager().hasRunningLoaders()
                && gridView != null
                && gridView.getLastVisiblePosition() + 1 >= pager.size()) {
            // With 30 items in the pager, stopping with index 29 visible gives 29 + 1 >= 30 and
            // asks for the next page.
            showMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Do nothing.
    }

    @Override
    public void refresh() {
        setItems(pager.getResources());
    }

    private void showMore() {
        // super.refresh restarts the loader without the force flag, so loadData calls pager.next
        // without a reset first.
        super.refresh();
    }

    protected abstract int getLoadingMessage();

    @Override
    public void refreshWithProgress() {
        try {
            // The old pager is reset and then replaced by a fresh one, and a failed reset is only
            // logged. super.refreshWithProgress then clears the items, shows the progress bar and
            // restarts the loader.
            pager.reset();
        } catch (IOException e) {
            Timber.e(e, "Exception resetting pager");
        }
        pager = createPager();
        super.refreshWithProgress();
    }

    public void setSelectedPosition(int position) {
        setSelectedPosition(position, true);
    }

    private void setSelectedPosition(int position, boolean smooth) {
        selectedPosition = position;
        if (isUsable()) {
            SingleTypeAdapter<E> adapter = getGridAdapter();
            // A position beyond the adapter's items first pulls the pager's resources into the
            // grid, and scrolling happens only if the position fits after that.
            if (adapter != null && selectedPosition >= adapter.getCount()) {
                refresh();
            }
            GridView gridView = getGridView();
            if (gridView != null && adapter != null && selectedPosition < adapter.getCount()) {
                if (smooth) {
                    gridView.smoothScrollToPosition(selectedPosition);
                } else {
                    gridView.setSelection(selectedPosition);
                }
            }
        }
    }
}
