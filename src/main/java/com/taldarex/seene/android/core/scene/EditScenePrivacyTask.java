/*
 * Lets the user pick a new privacy mode for a scene and hands the change to an
 * EditScenePrivacyJob. prompt() shows the choices, and edit() records the choice and executes the
 * task. run() updates the scene in the SceneStore and queues the job, with the account when there
 * is one. execute() refuses to run until edit() has set a desired mode.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.sync.JobManager;
import com.taldarex.seene.android.ui.scene.ScenePrivacyModeDialog;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;

import java.util.ArrayList;

import timber.log.Timber;

public class EditScenePrivacyTask extends ProgressDialogTask<Scene> {

    @Inject
    JobManager jobManager;

    @Inject
    Provider<SceneStore> sceneStoreProvider;

    private Scene scene;
    private final ScenePrivacyMode initialPrivacyMode;
    private ScenePrivacyMode desiredPrivacyMode;

    public EditScenePrivacyTask(DialogFragmentActivity activity, Scene scene) {
        super(activity, false);
        this.scene = scene;
        this.initialPrivacyMode = ScenePrivacyMode.from(scene);
    }

    public EditScenePrivacyTask prompt() {
        ArrayList<ScenePrivacyMode> options = new ArrayList<ScenePrivacyMode>();
        // OFFLINE is offered only to a scene already in OFFLINE mode, so the dialog never offers
        // it for a scene in any other mode.
        if (this.initialPrivacyMode == ScenePrivacyMode.OFFLINE) {
            options.add(ScenePrivacyMode.OFFLINE);
        }
        // For an OFFLINE scene the options are [OFFLINE, PRIVATE, PUBLIC] and index 0 is
        // preselected; a PUBLIC scene gets [PRIVATE, PUBLIC] and index 1.
        options.add(ScenePrivacyMode.PRIVATE);
        options.add(ScenePrivacyMode.PUBLIC);

        // The initial mode is preselected by its index in the options.
        ScenePrivacyModeDialog.show((DialogFragmentActivity) getContext(),
                RequestCodes.SCENE_PRIVACY_MODE_UPDATE,
                getContext().getString(R.string.dialog_scene_privacy_update_title),
                null,
                options,
                options.indexOf(initialPrivacyMode));
        return this;
    }

    public EditScenePrivacyTask edit(ScenePrivacyMode newPrivacyMode) {
        // Picking the current mode or INVALID ends the task through onFinally() without running
        // it, and desiredPrivacyMode stays null.
        if (initialPrivacyMode == newPrivacyMode || newPrivacyMode == ScenePrivacyMode.INVALID) {
            this.onFinally();
        } else {
            // Privacy mode has changed
            this.desiredPrivacyMode = newPrivacyMode;
            // Authentication is forced only for the two online targets; a move to OFFLINE runs
            // without it.
            setForceAuthentication(desiredPrivacyMode == ScenePrivacyMode.PRIVATE
                    || desiredPrivacyMode == ScenePrivacyMode.PUBLIC);
            this.execute();
        }
        return this;
    }

    public ScenePrivacyMode getDesiredPrivacyMode() {
        return desiredPrivacyMode;
    }

    public ScenePrivacyMode getInitialPrivacyMode() {
        return initialPrivacyMode;
    }

    @Override
    protected Scene run(Account account) throws Exception {
        // The scene is updated in the store first and the job is built from the returned scene, so
        // the job's current mode is taken from that result.
        scene = sceneStoreProvider.get().update(scene);

        EditScenePrivacyJob job = new EditScenePrivacyJob(scene, desiredPrivacyMode);
        if (account != null) {
            job.setAccount(account);
        }

        jobManager.addJob(job);

        return scene;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        Timber.e(e, "Exception editing scene privacy mode");
    }

    @Override
    public void execute() {
        if (this.desiredPrivacyMode == null) {
            throw new IllegalStateException("Desired privacy mode not set with edit()");
        }
        super.execute();
    }
}
