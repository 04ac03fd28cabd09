/*
 * Base activity that turns a popup menu on a scene into actions. showPopup picks a menu resource,
 * onPrepareScenePopupMenu adjusts titles and visibility, and the click listener sends each item to
 * a method that builds an anonymous task subclass and stores it in a field. Report, delete,
 * privacy and caption tasks are started through confirm or prompt, and onDialogResult carries them
 * on when an OK dialog result comes back. Each task clears its own field in onFinally, so a
 * non-null field marks a pending or running task. Sharing chains the preview-image task to a
 * chooser intent through a FutureCallback.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.core.scene.CreateScenePreviewImageTask;
import com.taldarex.seene.android.core.scene.DeleteSceneTask;
import com.taldarex.seene.android.core.scene.EditSceneCaptionTask;
import com.taldarex.seene.android.core.scene.EditScenePrivacyTask;
import com.taldarex.seene.android.core.scene.LikeSceneTask;
import com.taldarex.seene.android.core.scene.ReportSceneTask;
import com.taldarex.seene.android.core.scene.ScenePrivacyMode;
import com.taldarex.seene.android.core.scene.SceneUtils;
import com.taldarex.seene.android.core.scene.UnlikeSceneTask;
import com.taldarex.seene.android.core.user.UpdateCoverSceneTask;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.events.UserActionEvent;
import com.taldarex.seene.android.navigation.RequestCodes;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.util.FutureCallback;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.api.Scene;

import java.io.File;

public abstract class SceneDialogActivity extends SeeneActivity {

    /**
     * Typed as AccountScopedTask because it holds either a LikeSceneTask or an UnlikeSceneTask;
     * while it is non-null, likeScene ignores further calls.
     */
    private AccountScopedTask<Scene> likeSceneTask;
    private DeleteSceneTask deleteSceneTask;
    private ReportSceneTask reportSceneTask;
    private EditScenePrivacyTask editScenePrivacyTask;
    private EditSceneCaptionTask editSceneCaptionTask;
    private UpdateCoverSceneTask updateCoverSceneTask;
    /**
     * Non-null while a preview image is being made; createShareImageDeferred refuses a second
     * request during that time.
     */
    private CreateScenePreviewImageTask createScenePreviewImageTask;

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Any result other than RESULT_OK leaves the pending task unexecuted in its field; the
        // next call to the matching action method replaces it.
        if (RESULT_OK != resultCode) {
            return;
        }
        // Unknown request codes, and results that arrive when the matching field is already null,
        // fall through with no effect.
        switch (requestCode) {
            case RequestCodes.SCENE_REPORT:
                if (reportSceneTask != null) {
                    reportSceneTask.execute();
                }
                break;
            case RequestCodes.SCENE_DELETE:
                if (deleteSceneTask != null) {
                    deleteSceneTask.execute();
                }
                break;
            case RequestCodes.SCENE_PRIVACY_MODE_UPDATE:
                if (editScenePrivacyTask != null) {
                    // The chosen privacy mode comes back in the result Bundle and is read with the
                    // dialog class's static helper; the caption case below works the same way.
                    editScenePrivacyTask.edit(ScenePrivacyModeDialog.getSelected(arguments));
                }
                break;
            case RequestCodes.SCENE_CAPTION_UPDATE:
                if (editSceneCaptionTask != null) {
                    editSceneCaptionTask.edit(SceneCaptionDialog.getCaption(arguments));
                }
                break;
        }
    }

    protected void onPrepareScenePopupMenu(final Scene scene, PopupMenu popupMenu) {
        final Menu menu = popupMenu.getMenu();
        // findItem returns null when the inflated menu resource lacks the item, so each adjustment
        // is guarded; the offline, own and other menus need not contain the same items.
        final MenuItem likeItem = menu.findItem(R.id.menu_like);
        if (likeItem != null) {
            // isLiked() is a Boolean that may be null, and null counts as not liked: for isLiked()
            // == null the item reads action_like, and only for TRUE does it read action_unlike.
            if (scene.isLiked() != null && scene.isLiked()) {
                likeItem.setTitle(R.string.action_unlike);
            } else {
                likeItem.setTitle(R.string.action_like);
            }
        }
        final MenuItem shareItem = menu.findItem(R.id.menu_share);
        if (shareItem != null) {
            // Share and cover update use the same isSharable test, so a scene that is not sharable
            // hides both items.
            shareItem.setVisible(SceneUtils.isSharable(scene));
        }
        final MenuItem coverItem = menu.findItem(R.id.menu_cover_update);
        if (coverItem != null) {
            coverItem.setVisible(SceneUtils.isSharable(scene));
        }
    }

    protected PopupMenu showPopup(final Scene scene, View view) {
        // Returns null when the activity is finishing, so callers must allow for a null PopupMenu.
        if (isFinishing()) {
            return null;
        }
        final PopupMenu popupMenu = new PopupMenu(this, view);
        final int menuResId;
        // The online check comes first: a scene that is not online gets the offline menu even when
        // isOwn would be true.
        if (!ScenePrivacyMode.isOnline(scene)) {
            menuResId = R.menu.scene_actions_offline;
        } else if (SceneUtils.isOwn(this, scene)) {
            menuResId = R.menu.scene_actions_own;
        } else {
            menuResId = R.menu.scene_actions_other;
        }

        final MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(menuResId, popupMenu.getMenu());
        // Called after inflation so the items exist; because it is protected, subclasses can
        // override it to adjust further items.
        onPrepareScenePopupMenu(scene, popupMenu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each handled id consumes the click by returning true; any other id returns false
                // and is left to default handling.
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        startActivity(SceneEditActivity.createIntent(scene));
                        return true;
                    case R.id.menu_delete:
                        deleteScene(scene);
                        return true;
                    case R.id.menu_more:
                        startActivity(SceneMetadataActivity.createIntent(scene));
                        return true;
                    case R.id.menu_privacy:
                        editScenePrivacy(scene);
                        return true;
                    case R.id.menu_report:
                        reportScene(scene);
                        return true;
                    case R.id.menu_like:
                        likeScene(scene);
                        return true;
                    case R.id.menu_share:
                        shareScene(scene);
                        return true;
                    case R.id.menu_caption_edit:
                        editSceneCaption(scene);
                        return true;
                    case R.id.menu_cover_update:
                        updateCoverScene(scene);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
        return popupMenu;
    }

    protected void reportScene(Scene scene) {
        // The anonymous subclass reports the outcome with toasts and clears the field in
        // onFinally, so a later report builds a fresh task.
        reportSceneTask = new ReportSceneTask(this, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                ToastUtils.show((Activity) getContext(), R.string.success_scene_report);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_report);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                reportSceneTask = null;
            }
        };
        // The task waits in reportSceneTask; onDialogResult executes it when an OK SCENE_REPORT
        // result arrives.
        reportSceneTask.confirm();
    }

    protected void deleteScene(Scene scene) {
        deleteSceneTask = new DeleteSceneTask(this, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                ToastUtils.show((Activity) getContext(), R.string.success_scene_delete);
                // The tracking event carries the simple class name of the task's context and the
                // deleted scene's id.
                SceneDialogActivity.this.getEventBus().publish(EventQueue.TRACKING, UserActionEvent.fromSceneDelete(getContext().getClass().getSimpleName(), scene.getId()));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_delete);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                deleteSceneTask = null;
            }
        };
        // As with reporting, execution happens in onDialogResult, here for an OK SCENE_DELETE
        // result.
        deleteSceneTask.confirm();
    }

    protected void likeScene(Scene scene) {
        // While likeSceneTask is set (it is cleared only in its onFinally), repeated taps cannot
        // start a second toggle.
        if (likeSceneTask != null) {
            return;
        }
        // Uses the same null-as-false rule as the menu title, so the task matches the label shown:
        // TRUE gives UnlikeSceneTask, while FALSE or null gives LikeSceneTask.
        if (scene.isLiked() != null && scene.isLiked()) {
            likeSceneTask = new UnlikeSceneTask(this, scene) {
                @Override
                protected void onSuccess(Scene scene) throws Exception {
                    super.onSuccess(scene);
                    // Passes isLiked() of the scene handed to onSuccess, which shadows the outer
                    // scene parameter.
                    SceneDialogActivity.this.getEventBus().publish(EventQueue.TRACKING, UserActionEvent.fromToggleLike(scene.isLiked(), getContext().getClass().getSimpleName(), scene.getId()));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtils.show((Activity) getContext(), e, R.string.error_scene_unlike);
                }

                @Override
                protected void onFinally() {
                    super.onFinally();
                    likeSceneTask = null;
                }
            };
        } else {
            likeSceneTask = new LikeSceneTask(this, scene) {
                @Override
                protected void onSuccess(Scene scene) throws Exception {
                    super.onSuccess(scene);
                    SceneDialogActivity.this.getEventBus().publish(EventQueue.TRACKING, UserActionEvent.fromToggleLike(scene.isLiked(), getContext().getClass().getSimpleName(), scene.getId()));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtils.show((Activity) getContext(), e, R.string.error_scene_like);
                }

                @Override
                protected void onFinally() {
                    super.onFinally();
                    likeSceneTask = null;
                }
            };
        }
        // Unlike report and delete, the toggle runs at once without a confirm step.
        likeSceneTask.execute();
    }

    protected void editScenePrivacy(final Scene scene) {
        editScenePrivacyTask = new EditScenePrivacyTask(this, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                // Tracking records the task's initial and desired privacy modes, together with the
                // context class name and scene id.
                SceneDialogActivity.this.getEventBus().publish(EventQueue.TRACKING, UserActionEvent.fromScenePrivacy(getInitialPrivacyMode(), getDesiredPrivacyMode(), getContext().getClass().getSimpleName(), scene.getId()));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_privacy_edit);
            }

            @Override
            protected void onFinally() {
                super.onFinally();
                editScenePrivacyTask = null;
            }
        };
        // prompt() starts the privacy flow; the edit itself happens when onDialogResult calls edit
        // with the selected mode.
        editScenePrivacyTask.prompt();
    }

    protected void updateCoverScene(final Scene scene) {
        updateCoverSceneTask = new UpdateCoverSceneTask(this, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                ToastUtils.show((Activity) getContext(), R.string.success_scene_cover_updated);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_cover_update);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                updateCoverSceneTask = null;
            }
        };
        // Runs immediately with no confirm step, and toasts report both success and failure.
        updateCoverSceneTask.execute();
    }

    protected void editSceneCaption(final Scene scene) {
        // Only failure is overridden, so a successful caption edit shows no toast and publishes no
        // tracking event.
        editSceneCaptionTask = new EditSceneCaptionTask(this, scene) {
            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ToastUtils.show((Activity) getContext(), e, R.string.error_scene_caption_edit);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                editSceneCaptionTask = null;
            }
        };
        // As with privacy, the caption reaches the task later, when onDialogResult calls edit.
        editSceneCaptionTask.prompt();
    }

    protected void shareScene(final Scene scene) {
        // The share intent is built only once the preview file exists, inside completed.
        createShareImageDeferred(scene, new FutureCallback<File>() {
            @Override
            public void completed(File file) {
                Intent shareIntent = createShareIntent(scene, file);
                // A null from resolveActivity means no app can handle the intent; a toast reports
                // this, because startActivity would otherwise throw ActivityNotFoundException.
                if (shareIntent != null && shareIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(shareIntent);
                } else {
                    ToastUtils.show(SceneDialogActivity.this, R.string.error_scene_share_intent);
                }
            }

            @Override
            public void failed(Exception e) {
                ToastUtils.show(SceneDialogActivity.this, R.string.error_scene_share);
            }

            @Override
            public void cancelled() {
            }
        });
    }

    protected void createShareImageDeferred(final Scene scene, final FutureCallback<File> callback) {
        // Only one preview runs at a time: a second request gets cancelled() at once and starts
        // nothing. The callback may be null, so every call on it is guarded.
        if (createScenePreviewImageTask != null) {
            if (callback != null) {
                callback.cancelled();
            }
            return;
        }
        createScenePreviewImageTask = new CreateScenePreviewImageTask(this, scene) {
            @Override
            protected void onSuccess(File file) throws Exception {
                super.onSuccess(file);
                if (callback != null) {
                    callback.completed(file);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (callback != null) {
                    callback.failed(e);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                createScenePreviewImageTask = null;
            }
        };
        createScenePreviewImageTask.execute();
    }

    protected Intent createShareIntent(Scene scene, File imageFile) {
        // getUriForFile turns the file into a content URI under this authority, so the receiving
        // app reads the image through the URI rather than a file path.
        Uri shareImageUri = FileProvider.getUriForFile(this, "com.taldarex.seene.android.files", imageFile);
        Intent subIntent = new Intent(Intent.ACTION_SEND);
        subIntent.putExtra(Intent.EXTRA_TEXT, SceneUtils.formatSharingMessage(this, scene));
        subIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
        subIntent.setType("image/jpeg");
        // Grants read access on that content URI to whichever app receives the send intent.
        subIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent intent = new Intent(Intent.ACTION_CHOOSER);
        intent.putExtra(Intent.EXTRA_INTENT, subIntent);
        intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.chooser_share_scene_title));
        // The intents from SceneExportActivity.createIntents are listed first in the chooser,
        // ahead of the apps that handle ACTION_SEND.
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, SceneExportActivity.createIntents(this, scene));
        return intent;
    }

    protected Intent createLinkIntent(Scene scene) {
        // TextUtils.isEmpty covers both null and "", so a scene without a short URL yields null;
        // callers must check for null before calling startActivity.
        if (TextUtils.isEmpty(scene.getShortUrl())) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(scene.getShortUrl()));
        return intent;
    }
}
