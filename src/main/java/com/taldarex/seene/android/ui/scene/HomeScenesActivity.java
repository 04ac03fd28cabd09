/*
 * Feed screen for the given user's scenes, built on BaseScenesFeedActivity. createIntent stores
 * the user, the user's feed id and a start position as extras. onCreate reads the user back to set
 * the title. The up arrow finishes the screen; other menu items fall through to the base class.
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
 * The scenes of the signed-in user, where a newly saved scene is shown.
 */
public class HomeScenesActivity extends BaseScenesFeedActivity {

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a running instance, which then moves to the position.
     */
    public static Intent createIntent(User user, int position) {
        // setFlags replaces every flag already on the intent rather than adding to them.
        return new Intents.Builder("home.scenes.VIEW").user(user)
                .add("com.taldarex.seene.android.core.extra.SCENE_FEED_ID", FeedManager.userScenesFeedId(user))
                .add("com.taldarex.seene.android.core.extra.POSITION", position)
                .toIntent()
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        User user = (User) getSerializableExtra("com.taldarex.seene.android.core.extra.USER");
        // Without the user extra the screen keeps whatever title it already had.
        if (user != null) {
            setTitle(FeedManager.userScenesFeedTitle(this, user));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
