/*
 * Plugs the following list fragment and the following title for a given user into
 * UsersViewActivity, and is opened through the user.following.VIEW action.
 */
package com.taldarex.seene.android.ui.user;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.api.User;

/**
 * Activity that displays a {@link com.taldarex.seene.api.User}'s following users.
 */
public class UserFollowingViewActivity extends UsersViewActivity {

    public static Intent createIntent(User user) {
        return new Intents.Builder("user.following.VIEW").user(user).toIntent();
    }

    @Override protected Fragment createFragmentForUser(User user) {
        return UserFollowingListFragment.newInstance(user);
    }

    @Override protected void setTitleForUser(User user) {
        // The title comes from FeedManager, so it uses the same wording as the user's following
        // feed.
        setTitle(FeedManager.userFollowingFeedTitle(this, user));
    }
}
