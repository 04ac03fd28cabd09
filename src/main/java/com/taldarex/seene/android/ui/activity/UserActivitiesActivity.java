/*
 * Screen that hosts a single UserActivitiesListFragment in the primary container and is launched
 * through its action string with a position extra. On first creation it adds the fragment, with
 * arguments built from the launching Intent. On recreation it finds the fragment the manager
 * restored, by its tag. Refresh requests and swipe-refresh scroll checks are forwarded to that
 * fragment. If the chosen account changes and no active account remains, the screen sends the user
 * to the timeline.
 */
package com.taldarex.seene.android.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;

public class UserActivitiesActivity extends SeeneActivity {
    private UserActivitiesListFragment activitiesFragment;

    public static Intent createIntent() {
        // Opens the list at position 0.
        return createIntent(0);
    }

    public static Intent createIntent(int position) {
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance and removes the screens
        // above it, instead of stacking a second copy.
        return new Intents.Builder("user.activities.VIEW")
                .add("com.taldarex.seene.android.core.extra.POSITION", position)
                .toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singlepane);

        // Adding the fragment again on recreation would create a duplicate, because the fragment
        // manager has already restored the first one under the tag.
        if (savedInstanceState == null) {
            activitiesFragment = new UserActivitiesListFragment();
            activitiesFragment.setArguments(intentToFragmentArguments(getIntent()));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.primary_container,
                            activitiesFragment,
                            UserActivitiesListFragment.TAG)
                    .commit();

        } else {
            activitiesFragment = (UserActivitiesListFragment)
                    getSupportFragmentManager().findFragmentByTag(UserActivitiesListFragment.TAG);
        }

        setTitle(R.string.activity_title_activities);

        // Passing zero for both animations turns off the window transition for this screen switch.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_ACTIVITIES;
    }

    @Override
    protected void requestDataRefresh() {
        // The fragment reference can be null if the tag lookup found nothing.
        if (activitiesFragment != null) {
            activitiesFragment.forceRefresh();
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return activitiesFragment != null ? activitiesFragment.canSwipeRefreshChildScrollUp() : false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // check if the account was removed
        if (key.equals(getString(R.string.pref_key_account_chosen))
                && !AccountUtils.hasActiveAccount(this)) {
            // finish keeps this screen out of the back stack once no account is left; any other
            // preference key goes to the base handling.
            startActivity(TimelineScenesActivity.createIntent(this));
            finish();
        } else {
            super.onSharedPreferenceChanged(sharedPreferences, key);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

}
