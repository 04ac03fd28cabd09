package com.taldarex.seene.android.ui.util;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.ResourcePager;

import it.sephiroth.android.library.widget.AbsHListView;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Horizontal list fragment that loads its items page by page from a {@link ResourcePager}, requesting the next
 * page when the list has been scrolled to its end.
 */
public abstract class HorizontalPagedItemsFragment<E> extends HorizontalItemsListFragment<E> implements AbsHListView.OnScrollListener {

    protected ResourcePager<E> pager;

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any loader can run, since loadData depends on it.
        pager = createPager();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so paging reacts to scrolling only while the fragment is started.
        addOnScrollListener(this);
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only re-displays the resources already held by the pager; no page is fetched here.
        refresh();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        removeOnScrollListener(this);
        super.onStop();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
     */
    @Override
    public Loader<List<E>> onCreateLoader(int id, Bundle bundle) {
        // A missing bundle or flag means paging continues from the current page.
        final boolean forceRefresh = bundle != null
                ? bundle.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH") : false;
        return new AccountScopedSupportThrowableLoader<List<E>>(getActivity(), getItems()) {
            @Override
            public List<E> loadData() throws IOException {
                // A forced refresh restarts paging before fetching a page.
                if (forceRefresh)
                    pager.reset();
                pager.next();
                // Returns every resource loaded so far, not just the new page.
                return pager.getResources();
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsHListView view, int scrollState) {
        // Only check for more items once scrolling has stopped.
        if (scrollState != SCROLL_STATE_IDLE)
            return;

        // If the fragment are not usable we no longer need to load more items.
        if (!isUsable())
            return;

        // Stop if the pager has no more pages or nothing has been loaded yet.
        if (!pager.hasNext() || pager.size() == 0)
            return;

        // There are loading operations already running.
        if (getLoaderManager().hasRunningLoaders())
            return;

        // The last item is not visible yet, so we are not at the end of the list.
        if (listView == null || listView.getLastVisiblePosition() - listView.getHeaderViewsCount() + listView.getFooterViewsCount() < pager.size() - 1)
            return;

        showMore();
    }

    @Override
    public void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void refresh() {
        setItems(pager.getResources());
    }

    /**
     * Uses the inherited refresh, because this class's refresh only re-displays loaded items.
     */
    private void showMore() {
        super.refresh();
    }

    @Override
    public void refreshWithProgress() {
        try {
            // A failed reset is only logged; the pager is replaced right after anyway.
            pager.reset();
        } catch (IOException e) {
            Timber.e(e, "Exception resetting pager");
        }
        pager = createPager();
        super.refreshWithProgress();
    }

    protected abstract ResourcePager<E> createPager();

    protected abstract int getLoadingMessage();
}
