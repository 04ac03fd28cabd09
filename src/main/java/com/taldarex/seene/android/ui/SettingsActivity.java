/*
 * Shows the settings screen under a toolbar whose up button leads to the timeline, and hosts
 * SettingsFragment inside it. The fragment loads its preferences from XML and gives each
 * informational entry an intent to launch. It wires the logout click only when an account is
 * active. Clicks on logout and reset are handled in onPreferenceClick.
 */
package com.taldarex.seene.android.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.ui.changelog.ChangelogActivity;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.tutorial.CaptureTutorialActivity;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.android.util.ReportUtils;

public class SettingsActivity extends SeeneActivity {

    public static Intent createIntent() {
        return new Intents.Builder("settings.VIEW") //
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.activity_title_settings);
        Toolbar toolbar = getActionBarToolbar();
        toolbar.setNavigationIcon(R.drawable.ic_up_white_32dp);
        // Up builds a main-activity intent for TimelineScenesActivity, so up always targets the
        // timeline, whichever screen opened settings.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateUpToFromChild(SettingsActivity.this, Intent
                        .makeMainActivity(new ComponentName(SettingsActivity.this,
                                TimelineScenesActivity.class)));
            }
        });

        // Added only on first creation. After a configuration change the fragment manager restores
        // the existing fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @SuppressWarnings("deprecation")
    public static class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceClickListener {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);

            // A preference with an intent starts that activity when tapped, so no click listener
            // is needed. A key missing from the XML is skipped by the null check.
            Preference pref = findPreference(getString(R.string.pref_key_capture_tutorial_show));
            if (pref != null) {
                pref.setIntent(CaptureTutorialActivity.createIntent());
            }

            pref = findPreference(getString(R.string.pref_key_support_show));
            if (pref != null) {
                // The support entry opens an email intent built by ReportUtils from the current
                // activity.
                Intent reportIntent = ReportUtils.createEmailIntent(getActivity());
                pref.setIntent(reportIntent);
            }

            pref = findPreference(getString(R.string.pref_key_terms_show));
            if (pref != null) {
                pref.setIntent(WebActivity.createIntent(getString(R.string.config_terms_web_uri)));
            }

            pref = findPreference(getString(R.string.pref_key_privacy_show));
            if (pref != null) {
                pref.setIntent(WebActivity.createIntent(getString(R.string.config_privacy_web_uri)));
            }

            pref = findPreference(getString(R.string.pref_key_licenses_show));
            if (pref != null) {
                pref.setIntent(LicensesActivity.createIntent());
            }

            pref = findPreference(getString(R.string.pref_key_version_show));
            if (pref != null) {
                pref.setIntent(ChangelogActivity.createIntent());
            }

            final PreferenceCategory logoutPrefCat = (PreferenceCategory)findPreference(getString(R.string.pref_key_category_logout));
            final Preference logoutPref = findPreference(getString(R.string.pref_key_logout));
            final Preference resetPref = findPreference(getString(R.string.pref_key_settings_reset));
            // Logout is shown only when an account is active; otherwise it is removed from its
            // category. Both the category and the preference must be present.
            if (logoutPrefCat != null && logoutPref != null) {
                boolean loggedIn = AccountUtils.hasActiveAccount(getActivity());
                if (loggedIn) {
                    logoutPref.setOnPreferenceClickListener(this);
                } else {
                    logoutPrefCat.removePreference(logoutPref);
                }
            }
            // The reset entry is removed from the logout category whenever both are found.
            if (logoutPrefCat != null && resetPref != null) {
                logoutPrefCat.removePreference(resetPref);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            boolean handled = false;
            if (getActivity() != null) {
                if (preference.getKey().equals(getString(R.string.pref_key_logout))) {
                    ((SeeneActivity)getActivity()).tryLogoutCurrentUser();
                    handled = true;
                } else if (preference.getKey().equals(getString(R.string.pref_key_settings_reset))) {
                    // Clears the stored preferences for this app.
                    PreferenceUtils.clear(getActivity());
                    handled = true;
                }
            }
            return handled;
        }
    }
}
