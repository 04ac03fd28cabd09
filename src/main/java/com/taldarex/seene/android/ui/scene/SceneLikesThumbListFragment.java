/*
 * Lists, in pages, the users who liked a scene. The scene comes from the fragment's arguments or,
 * failing that, from the host's extras, and the pager is built for that scene's likes. Each load
 * fetches one more page for an online scene, starting from the first page when a refresh is
 * forced, and returns everything the pager holds.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.ResourcePager;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.ui.user.PagedUsersThumbListFragment;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

import java.io.IOException;
import java.util.List;

public class SceneLikesThumbListFragment extends PagedUsersThumbListFragment {

    public static final String TAG = "SceneLikesThumbListFragment";

    @Inject
    UserStore userStore;
    private Scene scene;

    public static SceneLikesThumbListFragment newInstance(Scene scene) {
        SceneLikesThumbListFragment fragment = new SceneLikesThumbListFragment();
        Bundle args = new Bundle();
        args.putSerializable("com.taldarex.seene.android.core.extra.SCENE", scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        if (args != null && args.getSerializable("com.taldarex.seene.android.core.extra.SCENE") != null) {
            this.scene = (Scene) args.getSerializable("com.taldarex.seene.android.core.extra.SCENE");
        } else {
            // Fallback for when the fragment was added without newInstance.
            this.scene = (Scene) getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.list_likes_empty);
    }

    @Override
    protected ResourcePager<User> createPager() {
        // Needs scene, so it relies on onAttach having run first.
        return userStore.pageSceneLikes(scene);
    }

    @Override
    public Loader<List<User>> onCreateLoader(int id, Bundle args) {
        // A refresh is forced only when the loader arguments carry the flag set to true; null
        // arguments mean a normal load.
        final boolean forceRefresh = args != null
                && args.getBoolean("com.taldarex.seene.android.core.extra.FORCE_REFRESH");
        return new AccountScopedSupportThrowableLoader<List<User>>(getActivity(), getItems()) {
            @Override
            public List<User> loadData() throws IOException {
                // For a scene that is not online nothing is fetched, and the list is whatever the
                // pager already holds.
                if (ScenePrivacyMode.isOnline(scene)) {
                    if (forceRefresh) {
                        // Resetting first makes the next call fetch the first page again instead
                        // of the following one.
                        pager.reset();
                    }
                    pager.next();
                }
                // Returns every page loaded so far, not only the newest one.
                return pager.getResources();
            }
        };
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_likes_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        return R.string.error_likes_load;
    }
}
