package com.taldarex.seene.android.ui;

import android.content.Intent;
import android.os.Bundle;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Intents;

/**
 * Lists the licences of the open source libraries the app uses, from a page bundled in its assets.
 */
public class LicensesActivity extends WebActivity {

    public static Intent createIntent() {
        // The intent gives only an action, so the activity is found through the action declared
        // for it in the manifest.
        return new Intents.Builder("licenses.VIEW").toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_licenses);
    }

    @Override
    protected String getUrl() {
        // Served from the APK's assets folder, so it works offline.
        return "file:///android_asset/licenses.html";
    }
}
