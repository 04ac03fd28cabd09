/*
 * Pages the users that one user follows from the user store into the thumb list. newInstance
 * stores the user in the fragment arguments under the USER key, onAttach reads it back, and
 * createPager passes it to the store. Keeping the user in the arguments lets the fragment be
 * re-created with the same user.
 */
package com.taldarex.seene.android.ui.user;

import android.app.Activity;
import android.os.Bundle;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.api.User;

/**
 * Shows a list of users a given {@link com.taldarex.seene.api.User} follows.
 */
public class UserFollowingThumbListFragment extends FollowingThumbListFragment {

    public final static String TAG = "UserFollowingThumbListFragment";

    @Inject UserStore userStore;

    public static UserFollowingThumbListFragment newInstance(User user) {
        UserFollowingThumbListFragment fragment = new UserFollowingThumbListFragment();

        Bundle args = new Bundle();
        // Arguments survive re-creation of the fragment, unlike constructor parameters or plain
        // fields.
        args.putSerializable("com.taldarex.seene.android.core.extra.USER", user);
        fragment.setArguments(args);

        return fragment;
    }

    private User user;

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read here so the user is set before the list asks for its pager; createPager would pass
        // null if it were called before attach.
        user = (User) getArguments().getSerializable("com.taldarex.seene.android.core.extra.USER");
    }

    @Override
    protected ResourcePager<User> createPager() {
        return userStore.pageUserFollowing(user);
    }
}
