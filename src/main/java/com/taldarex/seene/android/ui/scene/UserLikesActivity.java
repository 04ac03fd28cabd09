/*
 * Shows the feed of scenes a user liked. createIntent puts the user, the likes feed id and start
 * position 0 into the intent for the base feed activity. onCreate, after the base setup, reads the
 * user back to title the screen and sets an up icon that closes the screen.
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
 * Feed of the scenes one user liked.
 */
public class UserLikesActivity extends BaseScenesFeedActivity {

    private User user;

    public static Intent createIntent(User user) {
        return new Intents.Builder("user.likes.VIEW").user(user)
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.userLikesFeedId(user))
                .add("com.taldarex.seene.android.core.extra.POSITION", 0)
                .toIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        // Null when the intent has no user extra; the title then stays as the base activity set
        // it.
        user = (User) getSerializableExtra("com.taldarex.seene.android.core.extra.USER");
        if (user != null) {
            setTitle(FeedManager.userLikesFeedTitle(this, user));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts true so that home reports the click as handled after finish(); any other item
        // gets the base class result.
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
