/*
 * Loads one scene by id in an account-scoped loader. It reads the stored scene and refreshes it
 * from the store when the network is up and the stored copy is incomplete. Otherwise it keeps the
 * stored scene and only replaces an incomplete owner with the user store's copy.
 */
package com.taldarex.seene.android.core.scene;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.core.user.UserUtils;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.util.NetworkUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.api.User;

public class SceneLoader extends AccountScopedSupportThrowableLoader<Scene> {
    @Inject
    Provider<SceneStore> sceneStoreProvider;
    @Inject
    Provider<UserStore> userStoreProvider;

    private final String sceneId;

    public SceneLoader(Context context, String sceneId) {
        super(context, null, false);
        this.sceneId = sceneId;
    }

    @Override
    public Scene loadData() throws Exception {
        Scene scene = sceneStoreProvider.get().get(sceneId);
        // For example, a SHORT-format scene with the network up is refreshed in full. With no
        // network it is kept as stored, and only its user is completed.
        if (NetworkUtils.isNetworkAvaliable(getContext()) && !SceneUtils.isComplete(scene)) {
            scene = sceneStoreProvider.get().refresh(sceneId);
        } else {
            // Load the scene user info if needed but don't refresh the entire scene
            User user = scene.getUser();
            if (user != null && !UserUtils.isComplete(user)) {
                scene.setUser(userStoreProvider.get().get(user.getUsername()));
            }
        }
        return scene;
    }
}
