/*
 * Creates a new scene from an OeModel in a background task. The SceneStore creates the scene
 * record and the AssetStore writes the model files for it. When the user's preference asks for it,
 * the original image is also added to the gallery.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.OeModel;

import timber.log.Timber;

public class CreateSceneWithFilesTask extends AccountScopedTask<Scene> {

    @Inject
    Provider<SceneStore> sceneStoreProvider;

    @Inject
    Provider<AssetStore> assetStoreProvider;

    private final OeModel oeModel;

    public CreateSceneWithFilesTask(Context context, OeModel oeModel) {
        super(context, false);
        this.oeModel = oeModel;
    }

    @Override
    protected Scene run(Account account) throws Exception {
        Scene scene;
        // A null model throws before anything is created, so no scene record is made for it.
        if (oeModel != null) {
            // The scene has to exist before saveSceneFiles runs, because it is passed in as the
            // target of the save.
            scene = sceneStoreProvider.get().create();
            assetStoreProvider.get().saveSceneFiles(oeModel, scene);
            if (PreferenceUtils.shouldSaveOriginalPhotos(getContext())) {
                assetStoreProvider.get().addFileToGallery(
                        assetStoreProvider.get().getSceneGalleryOriginalImage(scene));
            }
        } else {
            throw new IllegalStateException("OeModel cannot be null");
        }

        return scene;
    }

    @Override
    protected void onSuccess(Scene scene) throws Exception {
        Timber.d("OeModel successfully saved for scene with id: %s", scene.getId());
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception creating scene");
    }
}
