/*
 * Sets the profile cover in the background for the scoped account. run gets a user store from the
 * injected provider on each call and returns the scene object that updateCoverScene yields.
 * Exceptions are logged only.
 */
package com.taldarex.seene.android.core.user;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

/**
 * Makes a scene the cover of the signed-in user's profile.
 */
public class UpdateCoverSceneTask extends AccountScopedTask<Scene> {
    @Inject
    Provider<UserStore> userStoreProvider;

    private final Scene scene;

    public UpdateCoverSceneTask(Context context, Scene scene) {
        super(context, true);
        this.scene = scene;
    }

    @Override
    public Scene run(Account account) throws Exception {
        return userStoreProvider.get().updateCoverScene(scene);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Logging is the only handling; no exception leaves this method.
        Timber.e(e, "Exception updating cover scene");
    }
}
