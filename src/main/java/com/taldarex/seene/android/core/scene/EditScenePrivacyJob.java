/*
 * Changes a scene's privacy mode as a persisted background job that needs a network connection. A
 * move from a mode that is not online to an online one counts as a first upload. For a first
 * upload the job publishes transfer events on the TRANSFERS queue and drives the upload
 * notification. For every change it shows a toast when queued, saying whether a connection is
 * available. run() stores the new mode through the SceneStore, and onCancel() puts the mode seen
 * at construction back on the scene.
 */
package com.taldarex.seene.android.core.scene;

import android.accounts.Account;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.SceneTransferEvent;
import com.taldarex.seene.android.events.TransferEvent;
import com.taldarex.seene.android.notifications.UploadSceneNotification;
import com.taldarex.seene.android.persistence.SceneStore;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.sync.BaseJob;
import com.taldarex.seene.android.ui.scene.SceneViewActivity;
import com.taldarex.seene.android.util.NetworkUtils;
import com.taldarex.seene.android.util.TransformUrlBuilder;
import com.taldarex.seene.api.Scene;
import com.path.android.jobqueue.Params;
import com.squareup.picasso.Picasso;

public class EditScenePrivacyJob extends BaseJob {

    /**
     * The injected fields are transient, so they are left out when the job is persisted.
     */
    @Inject transient Bus eventBus;

    @Inject @PicassoDefault transient Picasso picasso;

    @Inject transient Provider<SceneStore> sceneStoreProvider;

    private Scene scene;
    private ScenePrivacyMode desiredPrivacyMode;
    /**
     * Captured at construction, so a cancel can restore the scene to this mode.
     */
    private ScenePrivacyMode currentPrivacyMode;
    private boolean firstUpload;

    public EditScenePrivacyJob(Scene scene, ScenePrivacyMode desiredPrivacyMode) {
        super(new Params(4).requireNetwork().persist());
        this.scene = scene;
        this.currentPrivacyMode = ScenePrivacyMode.from(scene);
        this.desiredPrivacyMode = desiredPrivacyMode;
        // True only when the current mode is not online and the desired one is; a change between
        // two online modes is not a first upload.
        this.firstUpload = !currentPrivacyMode.isOnline() && desiredPrivacyMode.isOnline();
    }

    @Override
    public void onAdded() {
        super.onAdded();
        if (firstUpload) {
            // A preparing transfer event is published at queueing, a started one when the run
            // starts, a completed one on success and a cancelled one on cancel.
            eventBus.publish(EventQueue.TRANSFERS, new SceneTransferEvent(TransferEvent.KIND_PREPARING, scene));
        }
        // The toast is posted to the job's handler rather than shown inline. One of four messages
        // is picked, based on connectivity and on whether this is a first upload.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                int message;
                if (NetworkUtils.isNetworkAvaliable(getContext())) {
                    message = firstUpload ? R.string.message_scene_upload_background : R.string.message_scene_privacy_change_background;
                } else {
                    message = firstUpload ? R.string.message_scene_upload_no_connection : R.string.message_scene_privacy_change_no_connection;
                }
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void run(Account account) throws Throwable {
        if (firstUpload) {
            UploadSceneNotification.notifyProgress(getContext());
            eventBus.publish(EventQueue.TRANSFERS, new SceneTransferEvent(TransferEvent.KIND_STARTED, scene));
        }

        // The returned scene replaces the field, so the poster URL and the events that follow use
        // the stored state.
        scene = sceneStoreProvider.get().setPrivacyMode(scene, desiredPrivacyMode);

        if (firstUpload) {
            // The preview is sized by the thumb_notification dimension and rotated 90 degrees.
            // Picasso's get() then loads the bitmap synchronously on the job's thread.
            String previewUrl = new TransformUrlBuilder(scene.getPosterUrl())
                    .with(getContext())
                    .setDim(R.dimen.thumb_notification)
                    .setRotation(90)
                    .build();
            Bitmap bitmap = picasso.load(previewUrl).get();
            UploadSceneNotification.notifyEnd(getContext(), bitmap, SceneViewActivity.createIntent(scene));
            eventBus.publish(EventQueue.TRANSFERS, new SceneTransferEvent(TransferEvent.KIND_COMPLETED, scene));
        }
    }

    @Override
    protected void onCancel() {
        ScenePrivacyMode.apply(currentPrivacyMode, scene);
        if (firstUpload) {
            UploadSceneNotification.cancel(getContext());
            eventBus.publish(EventQueue.TRANSFERS, new SceneTransferEvent(TransferEvent.KIND_CANCELLED, scene));
        }
    }
}
