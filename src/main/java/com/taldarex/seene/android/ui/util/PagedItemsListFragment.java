/*
 * Loads list items page by page through a ResourcePager and asks for the next page as the user
 * scrolls near the end. onCreate builds the pager. The loader from onCreateLoader advances the
 * pager, resetting it first when FORCE_REFRESH is set, and returns the pager's resources as the
 * items. onScroll starts the next load through the inherited refresh once the last visible row
 * reaches the pager's size. The local refresh only redisplays what the pager already holds, while
 * refreshWithProgress throws the pager away and starts over.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.ListView;

import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.ResourcePager;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public abstract class PagedItemsListFragment<E> extends ItemsListFragment<E>
        implements AbsListView.OnScrollListener {

    /**
     * The current pager for this fragment
     */
    protected ResourcePager<E> pager;

    /**
     * Created in configureList; setItems dereferences it, so setItems relies on configureList
     * having run first.
     */
    private ItemListLoadingIndicator loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager must exist before any loader, scroll callback or refresh touches it.
        pager = createPager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so scrolling triggers page loads only while
        // the fragment is started.
        addOnScrollListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows what the pager already holds without starting a load, including pages loaded while
        // the fragment was paused.
        refresh();
    }

    @Override
    public void onStop() {
        removeOnScrollListener(this);
        super.onStop();
    }

    @Override
    protected void configureList(Activity activity, ListView listView) {
        super.configureList(activity, listView);
        loadingIndicator = new ItemListLoadingIndicator(activity, getLoadingMessage());
        loadingIndicator.setList(getListAdapter());
    }

    @Override
    public Loader<List<E>> onCreateLoader(int id, final Bundle bundle) {
        final boolean forceRefresh = bundle != null
                && bundle.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH");
        return new AccountScopedSupportThrowableLoader<List<E>>(getActivity(), getItems()) {
            @Override
            public List<E> loadData() throws IOException {
                if (forceRefresh) {
                    // Resetting before next() makes a forced refresh start from the beginning
                    // instead of continuing after the last loaded page.
                    pager.reset();
                }
                pager.next();
                return pager.getResources();
            }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Each guard skips loading: the fragment is unusable, there are no more pages, nothing is
        // loaded yet (scrolling does not drive the first load), a load is already running (avoids
        // duplicate page requests), or there is no list.
        if (!isUsable()) {
            return;
        }

        if (!pager.hasNext()) {
            return;
        }

        if (pager.size() == 0) {
            return;
        }

        if (getLoaderManager().hasRunningLoaders()) {
            return;
        }

        if (listView == null) {
            return;
        }

        final int threshold = pager.size();
        // Example: pager.size() is 20, no headers, one footer; once the last visible position is
        // 19, 19 - 0 + 1 = 20 >= 20 and the next page is requested.
        if (listView.getLastVisiblePosition() - listView.getHeaderViewsCount() + listView.getFooterViewsCount() >= threshold) {
            showMore();
        }
    }

    @Override
    public void refresh() {
        setItems(pager.getResources());
    }

    private void showMore() {
        // Calls the inherited refresh, because this class's own override would only redisplay the
        // current resources.
        super.refresh();
    }

    @Override
    public void setItems(List<E> items) {
        // The indicator shows only while more pages exist and at least one has loaded.
        loadingIndicator.setVisible(pager.hasNext() && pager.size() != 0);
        super.setItems(items);
    }

    @Override
    public void refreshWithProgress() {
        try {
            // A failed reset is only logged; the pager is replaced on the next line in either
            // case.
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
