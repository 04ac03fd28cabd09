/*
 * Hosts the home feed as a single primary-panel fragment, a HomeAlbumsFragment built on the
 * featured albums feed. On a fresh start the fragment is added to the primary container. After
 * re-creation, the instance the fragment manager restored is found by its tag and reused. When the
 * chosen-account preference changes, a brand-new feed fragment replaces the old one, and
 * pull-to-refresh and scroll checks are forwarded to the panel whenever it supports them.
 */
package com.taldarex.seene.android.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.album.AlbumsFeedPagedListFragment;
import com.taldarex.seene.android.ui.util.Refreshable;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;

/**
 * Displays a home feed to the given user.
 */
public class UserHomeActivity extends SeeneActivity {

    public static Intent createIntent() {
        // No user extra is added here; the feed is the same for whoever opens the screen, and the
        // flags reuse an existing instance instead of stacking a new one.
        return new Intents.Builder("user.home.VIEW").toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * The fragment that is shown in the primary panel, if any.
     */
    private Fragment primaryPanel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        FragmentManager fm = getSupportFragmentManager();

        // Restore fragments if needed
        if (savedInstanceState != null) {
            // The fragment manager has already restored the old panel by this point, so looking it
            // up by tag avoids adding a second copy on top of it.
            primaryPanel = fm.findFragmentByTag(HomeAlbumsFragment.TAG);
        }

        // Show default fragments if needed
        if (primaryPanel == null) {
            // A plain commit is allowed here because onCreate runs before any instance state is
            // saved.
            showAsPrimaryPanel(getHomeAlbumsFragment(), HomeAlbumsFragment.TAG, false);
        }

        setTitle(R.string.activity_title_home);

        // Passing zero for both animations makes the switch to this screen instant.
        overridePendingTransition(0, 0);
    }

    @Override protected void onDestroy() {
        // Drops the fragment reference before the activity is torn down.
        primaryPanel = null;
        super.onDestroy();
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // When the chosen account changes, show a fresh home feed.
        if (key.equals(getString(R.string.pref_key_account_chosen))) {
            // Clearing the field makes getHomeAlbumsFragment build a new instance, and
            // showAsPrimaryPanel then sees it as a change, so the old account's feed fragment is
            // never reused.
            primaryPanel = null;
            // State loss is allowed because the preference callback is not tied to the lifecycle
            // and may arrive after state is saved, when a plain commit would throw.
            showAsPrimaryPanel(getHomeAlbumsFragment(), HomeAlbumsFragment.TAG, true);
        }
        super.onSharedPreferenceChanged(sharedPreferences, key);
    }

    @Override protected void requestDataRefresh() {
        // Only a resumed panel that implements Refreshable is asked to refresh; in every other
        // case the request is ignored.
        if (primaryPanel instanceof Refreshable && primaryPanel.isResumed()) {
            ((Refreshable) primaryPanel).forceRefresh();
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // The panel answers when it implements the callback; otherwise the base class decides.
        if (primaryPanel instanceof MultiSwipeRefreshLayout.CanChildScrollUpCallback) {
            return ((MultiSwipeRefreshLayout.CanChildScrollUpCallback) primaryPanel)
                    .canSwipeRefreshChildScrollUp();
        }

        return super.canSwipeRefreshChildScrollUp();
    }

    @Override protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_HOME;
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("SameParameterValue") private void showAsPrimaryPanel(Fragment fragment,
            String fragmentTag, boolean allowStateLoss) {
        // If the same instance is already shown, nothing happens; otherwise showFragment's return
        // value becomes the new primaryPanel.
        if (fragment != primaryPanel) {
            primaryPanel = showFragment(fragment, R.id.primary_container, fragmentTag,
                    allowStateLoss);
        }
    }

    private Fragment showFragment(Fragment fragment, int containerViewId, String fragmentTag,
            boolean allowStateLoss) {
        // A null fragment runs no transaction and is returned as null, which leaves primaryPanel
        // null.
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            // An already added fragment is removed first, and executePendingTransactions runs that
            // removal immediately, so the replace below works on a detached fragment.
            if (fragment.isAdded()) {
                // Remove the fragment from it is current activity (if any), so it
                // can be re-added below!
                FragmentTransaction tx = fm.beginTransaction();
                tx.remove(fragment);
                tx.commit();
                fm.executePendingTransactions();
            }

            FragmentTransaction tx = fm.beginTransaction();
            // If there's already a fragment in the container, remove it.
            Fragment existingFragment = fm.findFragmentById(containerViewId);
            if (existingFragment != null) {
                tx.remove(existingFragment);
            }
            // The tag given here is the one onCreate later uses to find the restored panel.
            tx.replace(containerViewId, fragment, fragmentTag);
            tx.setTransition(FragmentTransaction.TRANSIT_NONE);
            // With allowStateLoss, the transaction may be lost if state is already saved, instead
            // of throwing.
            if (allowStateLoss) {
                tx.commitAllowingStateLoss();
            } else {
                tx.commit();
            }
        }
        return fragment;
    }

    private HomeAlbumsFragment getHomeAlbumsFragment() {
        HomeAlbumsFragment fragment;

        // Returning the current instance makes showAsPrimaryPanel see the same fragment and do
        // nothing.
        if (primaryPanel instanceof HomeAlbumsFragment) {
            fragment = (HomeAlbumsFragment) primaryPanel;
        } else {
            fragment = HomeAlbumsFragment.newInstance(this);
        }

        return fragment;
    }

    public static class HomeAlbumsFragment extends AlbumsFeedPagedListFragment {

        public static final String TAG = "HomeAlbumsFragment";

        public static HomeAlbumsFragment newInstance(Context context) {
            // Starts at position 0.
            return HomeAlbumsFragment.newInstance(context, 0);
        }

        public static HomeAlbumsFragment newInstance(Context context, int position) {
            HomeAlbumsFragment fragment = new HomeAlbumsFragment();
            Bundle args = new Bundle();
            // The feed id comes from FeedManager's featured-albums feed, and the base list
            // fragment reads it from the arguments.
            args.putString("com.taldarex.seene.android.core.extra.ALBUM_FEED_ID",
                    FeedManager.featuredAlbumsFeedId(context));
            args.putInt("com.taldarex.seene.android.core.extra.POSITION", position);
            fragment.setArguments(args);

            return fragment;
        }

        @SuppressLint("InflateParams") @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Add list header with the section name.
            LayoutInflater headerInflater = getLayoutInflater(savedInstanceState);
            // A null parent is used because the header is attached through the adapter rather than
            // to a parent view; the SuppressLint above silences the lint warning this causes.
            View listHeader = headerInflater.inflate(R.layout.include_album_list_header, null);
            TextView header = (TextView) listHeader.findViewById(R.id.tv_subheader);
            header.setText(R.string.title_albums_featured);
            // The header is added each time the view is created, through the adapter the base
            // fragment provides.
            getListAdapter().addHeader(listHeader);
        }
    }

}
