/*
 * Deletes a scene behind a progress dialog. confirm() shows a confirmation dialog tagged with
 * SCENE_DELETE. run() then removes the scene from the SceneStore and its files from the
 * AssetStore, and returns the deleted scene.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.ui.util.ConfirmDialogFragment;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

public class DeleteSceneTask extends ProgressDialogTask<Scene> {

    @Inject
    Provider<SceneStore> sceneStoreProvider;

    @Inject
    Provider<AssetStore> assetStoreProvider;

    private final Scene scene;

    public DeleteSceneTask(DialogFragmentActivity activity, Scene scene) {
        super(activity, ScenePrivacyMode.isOnline(scene));
        this.scene = scene;
    }

    /**
     * This only shows the dialog and returns this for chaining; it does not start the task.
     */
    public DeleteSceneTask confirm() {
        // The request code identifies this confirmation to the activity's dialog callback.
        ConfirmDialogFragment.show((DialogFragmentActivity) getContext(), RequestCodes.SCENE_DELETE,
                getString(R.string.dialog_scene_delete_title), getString(R.string.dialog_scene_delete_message));
        return this;
    }

    @Override
    protected Scene run(Account account) throws Exception {
        // The record is deleted first. If that throws, the file deletion is skipped, the files
        // remain, and the error is only logged by onException.
        sceneStoreProvider.get().delete(scene);
        assetStoreProvider.get().deleteSceneFiles(scene);
        return scene;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception deleting scene");
    }
}
