/*
 * Changes a scene's caption behind a progress dialog. prompt() opens the caption dialog, and
 * edit() stores the chosen caption and starts the task. run() applies the caption to the scene
 * object and saves it through the SceneStore. The caption seen at construction is kept so a failed
 * save can restore it.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.ui.scene.SceneCaptionDialog;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

/**
 * Scene editing with progress dialog support.
 */
public class EditSceneCaptionTask extends ProgressDialogTask<Scene> {

    @Inject
    Provider<SceneStore> sceneStoreProvider;

    private final Scene scene;
    private String originalCaption;
    private String desiredCaption;

    public EditSceneCaptionTask(DialogFragmentActivity activity, Scene scene) {
        super(activity, ScenePrivacyMode.isOnline(scene));
        this.scene = scene;
        // Captured once here, so a failed edit restores this value even if earlier edits on the
        // same task succeeded.
        this.originalCaption = scene.getCaption();
    }

    public EditSceneCaptionTask prompt() {
        // The request code identifies the caption result to the activity.
        SceneCaptionDialog.show((DialogFragmentActivity) getContext(), RequestCodes.SCENE_CAPTION_UPDATE,
                getContext().getString(R.string.dialog_scene_caption_update_title),
                scene.getCaption());
        return this;
    }

    /**
     * desiredCaption has to be set before execute(), since run() reads it.
     */
    public EditSceneCaptionTask edit(String desiredCaption) {
        this.showIndeterminate(R.string.progress_generic_saving);
        this.desiredCaption = desiredCaption;
        this.execute();
        return this;
    }

    @Override
    protected Scene run(Account account) throws Exception {
        // The caption is set on the shared scene object before the store call, so callers see the
        // new caption before the save finishes.
        return sceneStoreProvider.get().edit(scene.setCaption(desiredCaption));
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        // Rollback optimistic caption change
        scene.setCaption(originalCaption);
        Timber.e(e, "Exception editing scene caption");
    }

}
