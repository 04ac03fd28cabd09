/*
 * Reports one scene through the scene store behind a progress dialog. confirm() first shows a
 * confirmation dialog tagged with the scene-report request code. run() then sends the report and
 * returns the scene the store gives back.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.ui.util.ConfirmDialogFragment;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

public class ReportSceneTask extends ProgressDialogTask<Scene> {
    @Inject
    Provider<SceneStore> sceneStoreProvider;

    private final Scene scene;

    public ReportSceneTask(DialogFragmentActivity activity, Scene scene) {
        super(activity, true);
        this.scene = scene;
    }

    public ReportSceneTask confirm() {
        // The cast relies on the task's context being a DialogFragmentActivity, as the
        // constructor's parameter type requires.
        ConfirmDialogFragment.show((DialogFragmentActivity) getContext(),
                RequestCodes.SCENE_REPORT,
                getString(R.string.dialog_scene_report_title),
                getString(R.string.dialog_scene_report_message));
        // Returns the same task, so a caller can chain confirm() with further calls on it.
        return this;
    }

    @Override
    public Scene run(Account account) throws Exception {
        // The account argument is unused; the report goes only through the scene store.
        return sceneStoreProvider.get().report(scene);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // The base handler runs first, and the error is logged after it.
        super.onException(e);
        Timber.e(e, "Exception reporting scene");
    }
}
