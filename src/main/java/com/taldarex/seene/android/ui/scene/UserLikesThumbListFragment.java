/*
 * Horizontal thumbnail strip of a user's liked scenes. newInstance stores the user in the
 * arguments, and onAttach reads it back into the field. createPager then pages that user's likes
 * feed from the injected scene store. A tap maps the list position to an item and opens that
 * scene.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.google.inject.Inject;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.feed.FeedManager;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import it.sephiroth.android.library.widget.HListView;

/**
 * Horizontal strip of the scenes one user liked, on the user's profile.
 */
public class UserLikesThumbListFragment extends ScenesThumbListFragment {

    /**
     * Injected store that createPager asks for the feed pages.
     */
    @Inject
    SceneStore sceneStore;

    private User user;

    public static UserLikesThumbListFragment newInstance(User user) {
        UserLikesThumbListFragment fragment = new UserLikesThumbListFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.USER", user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The user is read here so that it is set before createPager builds the feed id. A
        // fragment not made by newInstance has no arguments, and getArguments() then returns null.
        user = (User) getArguments().getSerializable("com.taldarex.seene.android.core.extra.USER");
    }

    @Override
    protected ResourcePager<Scene> createPager() {
        return sceneStore.pageFeedScenes(FeedManager.userLikesFeedId(user));
    }

    @Override
    public void onListItemClick(HListView l, View v, int position, long id) {
        // Positions count the list's header views.
        int index = position - l.getHeaderViewsCount();
        // With one header view, position 0 gives index -1 and is ignored, and position 3 opens
        // item 2. Positions past the loaded items, such as a footer, are ignored too.
        if (index >= 0 && index < getItems().size()) {
            startActivity(SceneViewActivity.createIntent(getItems().get(index)));
        }
    }
}
