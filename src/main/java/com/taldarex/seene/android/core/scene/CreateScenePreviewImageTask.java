/*
 * Runs an account-scoped background task that asks the AssetStore for one scene's share image and
 * returns that File. Any failure is logged along with the scene id.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.api.Scene;

import java.io.File;

import timber.log.Timber;

public class CreateScenePreviewImageTask extends AccountScopedTask<File> {

    @Inject
    Provider<AssetStore> assetStoreProvider;

    private final Scene scene;

    public CreateScenePreviewImageTask(Context context, Scene scene) {
        super(context);
        this.scene = scene;
    }

    @Override
    protected File run(Account account) throws Exception {
        // The account argument is not used; the result depends only on the scene.
        return assetStoreProvider.get().getSceneShareImage(scene);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception creating preview image for scene with id %s", scene.getId());
    }
}
