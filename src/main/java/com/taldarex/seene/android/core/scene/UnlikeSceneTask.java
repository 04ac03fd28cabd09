/*
 * Asks the scene store to remove the like from one scene and returns the scene the store gives
 * back; failures are only logged.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

public class UnlikeSceneTask extends AccountScopedTask<Scene> {
    @Inject
    Provider<SceneStore> sceneStoreProvider;

    private final Scene scene;

    public UnlikeSceneTask(Context context, Scene scene) {
        super(context, true);
        this.scene = scene;
    }

    @Override
    public Scene run(Account account) throws Exception {
        // The account argument is unused, and the store is fetched from the provider each time the
        // task runs.
        return sceneStoreProvider.get().unlike(scene);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Only logs the error; super.onException is not called.
        Timber.e(e, "Exception unliking scene");
    }
}
