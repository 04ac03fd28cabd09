/*
 * The loader from onCreateLoader advances the pager, resetting it first when FORCE_REFRESH is set,
 * and returns its resources. When paging comes to rest near the end, another load starts through
 * the inherited refresh. The local refresh only redisplays pager content, and setSelectedPosition
 * reapplies the remembered page, refreshing first if the adapter holds too few pages.
 */
package com.taldarex.seene.android.ui.util;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.ResourcePager;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * A fragment that shows a vertical view pager with dynamic loading of pages.
 *
 * @param <E> the type of elements which item pages will display
 */
public abstract class VerticalPagedPagerFragment<E> extends VerticalPagerFragment<E> {

    protected ResourcePager<E> pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = createPager();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        // Reselects the stored page after refresh has filled the adapter, so the same page shows
        // again on return.
        setSelectedPosition(selectedPosition);
    }

    @Override
    public Loader<List<E>> onCreateLoader(int id, final Bundle bundle) {
        final boolean forceRefresh = bundle != null
                && bundle.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH");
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
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // The load check runs only once paging has settled, not on every drag frame.
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }

        if (!isUsable()) {
            return;
        }

        if (!pager.hasNext()) {
            return;
        }

        if (getLoaderManager().hasRunningLoaders()) {
            return;
        }

        if (viewPager == null) {
            return;
        }

        int threshold = pager.size() - 1;
        // Example: pager.size() 10 gives threshold 9; at current item 8 with an offscreen limit of
        // 1, 8 + 1 >= 9 requests the next page.
        if (viewPager.getCurrentItem() + viewPager.getOffscreenPageLimit() >= threshold) {
            showMore();
        }
    }

    @Override
    public void refresh() {
        setItems(pager.getResources());
    }

    private void showMore() {
        // Uses the inherited refresh, because the local override would only redisplay what is
        // already loaded.
        super.refresh();
    }

    @Override
    public void refreshWithProgress() {
        try {
            // A failed reset is only logged; the pager is replaced either way.
            pager.reset();
        } catch (IOException e) {
            Timber.e(e, "Exception resetting pager");
        }
        pager = createPager();
        super.refreshWithProgress();
    }

    public void setSelectedPosition(int position) {
        // Stored even when the fragment is unusable, so onResume can apply it later.
        selectedPosition = position;
        if (isUsable()) {
            // Example: position 15 with 10 pages in the adapter first pushes the pager's current
            // resources into the adapter.
            if (getPagerAdapter() != null && selectedPosition >= getPagerAdapter().getCount()) {
                // Refresh the pager if it is shorter than the selected position
                refresh();
            }
            if (getViewPager() != null) {
                getViewPager().setItem(selectedPosition);
            }
        }
    }

    protected abstract ResourcePager<E> createPager();

    protected abstract int getLoadingMessage();
}
