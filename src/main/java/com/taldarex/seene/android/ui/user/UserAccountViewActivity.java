/*
 * Opens the account's own user view through the account.VIEW action and reuses all of
 * UserViewActivity's display logic.
 */
package com.taldarex.seene.android.ui.user;

import android.content.Intent;

import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.User;

/**
 * Activity that displays the Seene user's activity.
 */
public class UserAccountViewActivity extends UserViewActivity {

    public static Intent createIntent(User user) {
        // CLEAR_TOP together with SINGLE_TOP brings an existing instance forward and closes the
        // activities above it, instead of stacking a new copy.
        return new Intents.Builder("account.VIEW").user(user).toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

}
