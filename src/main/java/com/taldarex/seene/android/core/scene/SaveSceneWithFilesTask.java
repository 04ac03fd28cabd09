/*
 * Saves a scene together with its model files behind a progress dialog. run() updates the scene in
 * the store, writes the files, updates or fills in the owner and stores the scene as offline. When
 * the desired privacy mode is PRIVATE or PUBLIC, it then queues an EditScenePrivacyJob to apply
 * that mode later. create() shows the saving progress, makes the dialog non-cancelable and starts
 * the task. The initial mode is captured at construction, so callers can compare it with the
 * desired one.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.sync.JobManager;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;
import com.taldarex.seene.ndk.OeModel;

import timber.log.Timber;

public class SaveSceneWithFilesTask extends ProgressDialogTask<Scene> {
    @Inject
    Provider<SceneStore> sceneStoreProvider;
    @Inject
    Provider<UserStore> userStoreProvider;
    @Inject
    Provider<AssetStore> assetStoreProvider;
    @Inject
    private JobManager jobManager;

    /**
     * Not final, because run() replaces it with the store's updated copy and every later step
     * works on that copy.
     */
    private Scene scene;
    private final OeModel oeModel;
    private final ScenePrivacyMode initialPrivacyMode;
    private final ScenePrivacyMode desiredPrivacyMode;

    public SaveSceneWithFilesTask(Context context, Scene scene, OeModel oeModel, ScenePrivacyMode desiredPrivacyMode) {
        super(context, desiredPrivacyMode.isOnline());
        this.scene = scene;
        this.oeModel = oeModel;
        this.desiredPrivacyMode = desiredPrivacyMode;
        // Read from the scene as it was passed in, before run() changes any of its flags.
        this.initialPrivacyMode = ScenePrivacyMode.from(scene);
    }

    @Override
    protected Scene run(Account account) throws Exception {
        scene = sceneStoreProvider.get().update(scene);

        // Save the scene files
        assetStoreProvider.get().saveSceneFiles(oeModel, scene);

        // Update/initiate the current user's data
        if (scene.getUser() != null) {
            userStoreProvider.get().update(scene.getUser());
        } else {
            // A scene with no user gets the current user as its owner instead of an update.
            scene.setUser(userStoreProvider.get().getCurrent());
        }

        // Store offline first; the desired privacy is applied later by a job
        sceneStoreProvider.get().setPrivacyMode(scene, ScenePrivacyMode.OFFLINE);

        if (desiredPrivacyMode.isOnline()) {
            // Schedule privacy edit job
            EditScenePrivacyJob job = new EditScenePrivacyJob(scene, desiredPrivacyMode);
            // With a null account the job is queued without one set.
            if (account != null) {
                job.setAccount(account);
            }
            jobManager.addJob(job);
        }

        return scene;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Timber.e(e, "Exception creating scene with oeModel");
    }

    public void create() {
        showIndeterminate(R.string.progress_scene_saving);
        // Stops the progress dialog from being cancelled while the save runs.
        setCancelable(false);
        execute();
    }

    public ScenePrivacyMode getDesiredPrivacyMode() {
        return desiredPrivacyMode;
    }

    public ScenePrivacyMode getInitialPrivacyMode() {
        return initialPrivacyMode;
    }
}
