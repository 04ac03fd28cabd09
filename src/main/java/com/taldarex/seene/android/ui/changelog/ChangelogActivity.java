/*
 * Hosts the changelog list in a single-pane layout with an up arrow that closes the screen.
 * createIntent builds an intent for the changelog action with no extras. onCreate adds
 * ChangelogListFragment to the primary container only on a first creation.
 */
package com.taldarex.seene.android.ui.changelog;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.ui.SeeneActivity;

/**
 * Shows what changed in each version of the app.
 */
public class ChangelogActivity extends SeeneActivity {

    public static Intent createIntent() {
        return new Intents.Builder("changelog.VIEW").toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);
        setTitle(R.string.activity_title_changelog);

        // After recreation the fragment manager restores the list itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.primary_container, ChangelogListFragment.newInstance(),
                            ChangelogListFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home; finishing returns to the screen
        // that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
