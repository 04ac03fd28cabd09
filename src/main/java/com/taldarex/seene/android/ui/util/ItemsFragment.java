package com.taldarex.seene.android.ui.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;
import com.taldarex.seene.android.util.ExceptionUtils;
import com.taldarex.seene.android.util.UIUtils;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Abstract fragment that provides an {@link #getItemsView() "items view"} and manages showing an
 * empty view or progress bar when the items are empty or loading, respectively.
 * <p/>
 * Subclasses must implement the abstract methods {@link #getContentViewResId()} and
 * {@link #getErrorMessage(Exception)} and must provide a loader (which is initialized in
 * {@link #onResume()}).
 *
 * @param <E> the type of items this fragment displays.
 */
public abstract class ItemsFragment<E> extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<E>>, Refreshable, MultiSwipeRefreshLayout.CanChildScrollUpCallback {
    private View emptyView;
    private View refreshView;
    private ProgressBar progressBar;
    /**
     * False while the progress bar is showing and true once the items or the empty view are
     * showing. onDestroyView resets it so a recreated view starts in the progress state.
     */
    private boolean itemsShown;
    /**
     * Starts as an empty list so size and isEmpty checks work before the first load finishes.
     */
    private List<E> items = Collections.emptyList();

    protected OnRefreshingStateListener onRefreshingStateListener;

    /**
     * Returns true if the intent bundle specifies that a refresh should be forced. This can be used
     * from subclasses in {@link #onCreateLoader(int, Bundle)} to take an appropriate action. The
     * bundle passed to that method is the same that is received by the loader from the
     * {@link LoaderManager}. The bundle will be null in the initialization of the loader.
     */
    protected static boolean isForceRefresh(Bundle args) {
        // Null args, as passed by the first initLoader call, count as not forced.
        return args != null && args.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH", false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The listener is optional. Only an activity that implements it receives refreshing-state
        // callbacks.
        if (activity instanceof OnRefreshingStateListener) {
            onRefreshingStateListener = (OnRefreshingStateListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Inflated with no parent, so the container's layout params are not applied to the root of
        // the layout.
        return inflater.inflate(getContentViewResId(), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        this.emptyView = view.findViewById(android.R.id.empty);
        this.refreshView = view.findViewById(R.id.refresh);
        // The refresh view is optional in the layout. When it is present, clicking it forces a
        // refresh.
        if (refreshView != null) {
            refreshView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefreshRequest();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLoader reuses an existing loader with id 0, so coming back to this fragment does not
        // start a new load.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // Cleared along with the views so that the first showItemsView(true) after recreation
        // applies visibility instead of returning early.
        itemsShown = false;
        emptyView = null;
        progressBar = null;
        if (refreshView != null) {
            refreshView.setOnClickListener(null);
            refreshView = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        onRefreshingStateListener = null;

        super.onDetach();
    }

    @Override
    public void forceRefresh() {
        // The flag travels in the loader args, where subclasses read it back through
        // isForceRefresh in onCreateLoader.
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH", true);
        refresh(bundle);
    }

    @Override
    public void refresh() {
        refresh(null);
    }

    private void refresh(Bundle args) {
        if (isUsable()) {
            // Start of refreshing is reported only when shouldNotifyOnRefresh allows it, which by
            // default means forced refreshes only.
            if (shouldNotifyOnRefresh(args) && onRefreshingStateListener != null) {
                onRefreshingStateListener.onRefreshingStateChanged(true);
            }

            // restartLoader replaces any loader with id 0, including one still running, and passes
            // args to onCreateLoader.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    /**
     * Refresh and show the progress view.
     */
    public void refreshWithProgress() {
        // Empties the current list in place and switches to the progress bar before the reload
        // starts.
        getItems().clear();
        showItemsView(false);
        refresh(null);
    }

    protected boolean shouldNotifyOnRefresh(Bundle args) {
        return isForceRefresh(args);
    }

    @Override
    public void onLoadFinished(Loader<List<E>> loader, List<E> items) {
        if (isUsable()) {
            // The end of refreshing is always reported, even when its start was not.
            if (onRefreshingStateListener != null) {
                onRefreshingStateListener.onRefreshingStateChanged(false);
            }

            // Load failures come from the loader instead of being thrown here. On failure the
            // previous items are kept.
            Exception exception = ExceptionUtils.getException(loader);
            if (exception != null) {
                Timber.e(exception, "Exception loading data");
                showError(exception, getErrorMessage(exception));
                // Still called so a progress bar gives way to either the existing items or the
                // empty view holding the error text.
                showItems();
            } else {
                setItems(items);
                showItems();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<E>> loader) {
        // The default implementation is to do nothing. Override it.
    }

    protected void showError(Exception e, int msgResId) {
        if (isUsable()) {
            String message = ExceptionUtils.getMessage(getActivity(), e, msgResId);
            // With no items, the error replaces the empty view's text. Otherwise a snackbar with a
            // retry action leaves the items visible.
            if (getItems().isEmpty()) {
                setEmptyText(message);
            } else {
                Snackbar.make(getView(), message, Snackbar.LENGTH_LONG)
                        .setActionTextColor(getResources().getColor(R.color.theme_accent_1))
                        .setAction(R.string.button_retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onRefreshRequest();
                            }
                        }).show();
            }
        }
    }

    /**
     * Set the items list.
     * <p/>
     * Make sure to call {@link #showItems()} after this.
     */
    public void setItems(List<E> items) {
        // Only stores the reference. Nothing on screen changes until showItems runs.
        this.items = items;
    }

    public List<E> getItems() {
        return items;
    }

    public void showItems() {
        // Animates only while the fragment is resumed.
        showItemsView(true, isResumed());
    }

    /**
     * Returns the resource ID of the layout to use as the main content view.
     */
    protected abstract int getContentViewResId();

    public abstract View getItemsView();

    public View getEmptyView() {
        return emptyView;
    }

    public View getRefreshView() {
        return refreshView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public boolean areItemsShown() {
        return itemsShown;
    }

    /**
     * Returns this so calls can chain. When animate is false, any running animation is cleared
     * instead.
     */
    protected ItemsFragment<E> fadeIn(View v, boolean animate) {
        if (v != null) {
            if (animate) {
                v.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                v.clearAnimation();
            }
        }
        return this;
    }

    protected ItemsFragment<E> show(View v) {
        UIUtils.setGone(v, false);
        return this;
    }

    protected ItemsFragment<E> hide(View v) {
        UIUtils.setGone(v, true);
        return this;
    }

    /**
     * Set whether the items view or the empty view is shown
     */
    public ItemsFragment<E> showItemsView(boolean shown) {
        return showItemsView(shown, true);
    }

    /**
     * Control whether the list or the empty view is shown
     */
    public ItemsFragment<E> showItemsView(boolean shown, boolean animate) {
        if (isUsable()) {
            // A repeated request to show the items re-applies visibility, because the list may
            // have switched between empty and non-empty. A repeated request to hide them does
            // nothing.
            if (shown == areItemsShown()) {
                if (shown) {
                    // If desired view state is already in effect,
                    // make sure to reset the correct visibility state
                    // using hide/show without animation.
                    if (getItems().isEmpty()) {
                        hide(getItemsView()).show(getEmptyView());
                    } else {
                        hide(getEmptyView()).show(getItemsView());
                    }
                }
                return this;
            }

            // The flag is set before the views change, so areItemsShown already reflects the
            // requested state.
            setItemsShown(shown);
            if (shown) {
                if (!getItems().isEmpty()) {
                    hide(getProgressBar()).hide(getEmptyView())
                            .fadeIn(getItemsView(), animate).show(getItemsView());
                } else {
                    hide(getProgressBar()).hide(getItemsView())
                            .fadeIn(getEmptyView(), animate).show(getEmptyView());
                }
            } else {
                hide(getItemsView()).hide(getEmptyView())
                        .fadeIn(getProgressBar(), animate).show(getProgressBar());
            }
        }
        return this;
    }

    protected void setItemsShown(boolean shown) {
        this.itemsShown = shown;
    }

    protected ItemsFragment<E> setEmptyText(String message) {
        if (getEmptyView() != null) {
            TextView emptyText = (TextView) getEmptyView().findViewById(R.id.tv_empty);
            if (emptyText != null) {
                emptyText.setText(message);
            }
        }
        return this;
    }

    protected ItemsFragment<E> setEmptyText(int messageId) {
        if (getEmptyView() != null) {
            TextView emptyText = (TextView) getEmptyView().findViewById(R.id.tv_empty);
            if (emptyText != null) {
                emptyText.setText(messageId);
            }
        }
        return this;
    }

    protected abstract int getErrorMessage(Exception exception);

    public void onRefreshRequest() {
        forceRefresh();
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Fragments should override this if they have scrollable content within them. Just overrides to false to make
        // it more obvious.
        return false;
    }
}
