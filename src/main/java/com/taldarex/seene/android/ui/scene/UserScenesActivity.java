/*
 * Shows one user's own scenes feed. createIntent puts the user, the user's scenes feed id and
 * position 0 into the intent for the base feed activity. onCreate, after the base setup, reads the
 * user back for the title and sets an up icon whose click finishes the screen.
 */
package com.taldarex.seene.android.ui.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.User;

/**
 * Scenes feed of one user.
 */
public class UserScenesActivity extends BaseScenesFeedActivity {

    private User user;

    public static Intent createIntent(User user) {
        return new Intents.Builder("user.scenes.VIEW").user(user)
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.userScenesFeedId(user))
                .add("com.taldarex.seene.android.core.extra.POSITION", 0)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        // Null if the intent carries no user extra, in which case the title stays as the base
        // activity set it.
        user = (User) getSerializableExtra("com.taldarex.seene.android.core.extra.USER");
        if (user != null) {
            setTitle(FeedManager.userScenesFeedTitle(this, user));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen and reports the click as handled; other items return whatever
        // the base class decides.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
