/*
 * Builds share-chooser entries that route a scene to this activity under an export MIME type, then
 * turns such a request into a background export job. createIntents and createIntent run in the
 * caller's context and attach the scene as a serialized extra; onCreate reads that extra and the
 * intent's type back, and onStart queues an ExportSceneJob only for a listed type and a non-null
 * scene. The activity finishes in every case, either at once or after the queueing task ends. The
 * job later writes the scene to a gallery file and reports progress, success or failure through
 * notifications and toasts.
 */
package com.taldarex.seene.android.ui.scene;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.navigation.Intents;
import com.taldarex.seene.android.notifications.ExportSceneNotification;
import com.taldarex.seene.android.persistence.AssetStore;
import com.taldarex.seene.android.sync.BaseJob;
import com.taldarex.seene.android.sync.JobManager;
import com.taldarex.seene.android.ui.util.BaseActivity;
import com.taldarex.seene.android.util.NetworkUtils;
import com.taldarex.seene.api.Scene;
import com.path.android.jobqueue.Params;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link android.app.Activity} that handles requests to export scenes.
 * <p/>
 * The {@link android.app.Activity} finishes once the export job has been
 * queued.
 */
public class SceneExportActivity extends BaseActivity {

    /**
     * Types that createIntents offers and that onStart accepts; a request of any other type makes
     * the activity finish without exporting.
     */
    private static final String[] ALLOWED_CONTENT_TYPES = new String[] {
            "image/jpeg"
    };

    @Inject
    JobManager jobManager;

    private Scene scene;

    private String contentType;

    /**
     * Returns one chooser entry per allowed type, leaving out any type for which createIntent
     * gives null, so the array can be shorter than the list or empty.
     */
    public static Intent[] createIntents(Context context, Scene scene) {
        List<Intent> intents = new ArrayList<>();
        for (String contentType : ALLOWED_CONTENT_TYPES) {
            Intent intent = createIntent(context, scene, contentType);
            if (intent != null) {
                intents.add(intent);
            }
        }
        return intents.toArray(new Intent[intents.size()]);
    }

    /**
     * Returns null when no activity resolves the export action, or when a gif or video export is
     * asked for a scene that is not online; an unknown type keeps an empty title.
     */
    public static Intent createIntent(Context context, Scene scene, String contentType) {
        String title = "";
        switch (contentType) {
            case "image/jpeg":
                title = context.getString(R.string.chooser_option_export_image_title);
                break;
            case "image/gif":
                if (!ScenePrivacyMode.isOnline(scene)) {
                    // Cannot export non sharable scene
                    return null;
                }
                title = context.getString(R.string.chooser_option_export_gif_title);
                break;
            case "video/*":
                if (!ScenePrivacyMode.isOnline(scene)) {
                    // Cannot export non sharable scene
                    return null;
                }
                title = context.getString(R.string.chooser_option_export_video_title);
                break;
        }

        // Implicit intent used only to find which component handles the export action.
        Intent intent = new Intents.Builder("scene.EXPORT").toIntent();
        intent.setType(contentType);
        // The returned intent is explicit but keeps only the component and data, so the type and
        // scene extra must be set on it again below.
        LabeledIntent labeledIntent = getLabeledIntent(context, intent, title, R.drawable.ic_launcher_48dp);

        if (labeledIntent != null) {
            labeledIntent.setType(contentType);
            labeledIntent.putExtra("com.taldarex.seene.android.core.extra.SCENE", scene);
        }
        return labeledIntent;
    }

    /**
     * Resolves the implicit intent through the PackageManager and wraps the matching component in
     * a LabeledIntent carrying this package's name, the given label and icon; returns null if
     * nothing matches.
     */
    private static LabeledIntent getLabeledIntent(Context context, Intent in, String name, int drawable) {
        PackageManager pm = context.getPackageManager();

        LabeledIntent intent = null;
        ComponentName launchName = in.resolveActivity(pm);
        if (launchName != null) {
            Intent resolved = new Intent();
            resolved.setComponent(launchName);
            resolved.setData(in.getData());
            intent = new LabeledIntent(resolved, context.getPackageName(), name, drawable);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        scene = (Scene) intent.getSerializableExtra("com.taldarex.seene.android.core.extra.SCENE");
        // Gives the MIME type set by createIntent, which onStart checks against the allowed list.
        contentType = intent.resolveType(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start; a missing scene or a type outside the list ends the activity
        // without queueing anything.
        if (isContentTypeSupported(contentType) && scene != null) {
            addExportJob(scene, contentType);
            eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromSceneExport(contentType,
                    getClass().getSimpleName(), scene.getId()));
        } else {
            finish();
        }
    }

    /**
     * Queues the job inside an account-scoped task and finishes the activity from onFinally, so
     * the activity closes only after the task ends.
     */
    private void addExportJob(final Scene scene, final String contentType) {
        new AccountScopedTask<Void>(this) {
            @Override
            protected Void run(Account account) throws Exception {
                ExportSceneJob job = new ExportSceneJob(scene, contentType);
                // With no account, the job is queued without one.
                if (account != null) {
                    job.setAccount(account);
                }
                SceneExportActivity.this.jobManager.addJob(job);
                return null;
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                SceneExportActivity.this.finish();
            }
        }.execute();
    }

    private boolean isContentTypeSupported(String contentType) {
        boolean supports = false;
        for (String type : ALLOWED_CONTENT_TYPES) {
            if (type.equals(contentType)) {
                supports = true;
                break;
            }
        }
        return supports;
    }

    /**
     * Exports one scene as one content type; it is persisted and needs the network, so it can wait
     * in the queue and outlive the activity.
     */
    private static class ExportSceneJob extends BaseJob {

        private final Scene scene;
        private final String contentType;

        /**
         * Marked transient so the store is not written with the persisted job; it is supplied by
         * injection instead.
         */
        @Inject
        transient AssetStore assetStore;

        public ExportSceneJob(Scene scene, String contentType) {
            // Priority 1, held until a network is available and saved so it survives a restart of
            // the queue.
            super(new Params(1).requireNetwork().persist());

            this.scene = scene;
            this.contentType = contentType;
        }

        @Override
        protected void run(Account account) throws Throwable {
            Context context = getContext();
            // An unknown type falls back to the gif notification.
            int type = ExportSceneNotification.EXPORT_TYPE_GIF;
            switch (contentType) {
                case "image/jpeg":
                    type = ExportSceneNotification.EXPORT_TYPE_IMAGE;
                    break;
                case "image/gif":
                    type = ExportSceneNotification.EXPORT_TYPE_GIF;
                    break;
                case "video/*":
                    type = ExportSceneNotification.EXPORT_TYPE_VIDEO;
                    break;
            }
            ExportSceneNotification.notifyProgress(context, type);

            File exportedFile = null;
            // An unknown type leaves the file null, which ends in the exception below.
            switch (contentType) {
                case "image/jpeg":
                    exportedFile = assetStore.getSceneGalleryImage(scene);
                    break;
                case "image/gif":
                    exportedFile = assetStore.getSceneGalleryGif(scene);
                    break;
                case "video/*":
                    exportedFile = assetStore.getSceneGalleryVideo(scene);
                    break;
            }

            if (exportedFile == null) {
                throw new Exception("Failed to export scene to file");
            }

            // The gallery URI, not the raw file, goes into the share intent attached to the
            // completion notification.
            Uri shareUri = assetStore.addFileToGallery(exportedFile);
            Bitmap thumb = assetStore.getScenePreviewBitmap(scene,
                    R.dimen.thumb_notification, R.dimen.thumb_notification);
            Intent intent = SceneSharer.createIntent(context, scene, shareUri);
            ExportSceneNotification.notifyEnd(context, type, thumb, intent);
        }

        @Override
        public void onAdded() {
            super.onAdded();
            // Only warns: the job stays queued and runs once the network is back.
            if (!NetworkUtils.isNetworkAvaliable(getContext())) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), R.string.message_scene_export_no_connection,
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        protected void onCancel() {
            ExportSceneNotification.cancel(getContext());
            // The toast is posted through the job's handler rather than shown directly from the
            // thread that calls this hook.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(),
                            R.string.error_scene_export,
                            Toast.LENGTH_LONG).show();
                }
            });
        }

        @Override
        protected boolean shouldReRunOnThrowable(Throwable throwable) {
            // The base result is ignored, so a failure is never retried and goes straight to
            // cancellation.
            super.shouldReRunOnThrowable(throwable);
            return false;
        }
    }
}
