package com.taldarex.seene.android.ui.util;

/**
 * ItemsFragment looks for this on its activity and reports the start and end of refreshes through
 * it.
 */
public interface OnRefreshingStateListener {
    /**
     * Notifies users of the current refreshing state.
     *
     * @param isRefreshing Boolean indicating whether there is an active refresh task or not.
     */
    void onRefreshingStateChanged(boolean isRefreshing);
}
