/*
 * Turns popup-menu choices and like taps on a scene into tasks, and routes their confirm and
 * prompt dialogs back through onDialogResult. The host calls setActivity first and may call
 * setMenuCallback. buildPopupMenu picks a menu by the scene's online state and ownership and
 * dispatches clicks to private helpers. Each helper builds an anonymous task subclass, stores it
 * in its field, and either runs it or raises its dialog. When the user accepts a dialog,
 * onDialogResult runs or edits the stored task. Depending on the action, a success publishes a
 * tracking event or shows a toast, and every failure shows an error toast.
 */
package com.taldarex.seene.android.ui.scene;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.taldarex.rxbus.Bus;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.core.R;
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
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.util.ToastUtils;
import com.taldarex.seene.api.Scene;

import java.lang.ref.WeakReference;

/**
 * Default implementation of {@link SceneActions}. Each action keeps its running task in a field,
 * cleared in that task's onFinally, so a field is non-null only while a confirm, prompt or request
 * is still pending.
 */
public class DefaultSceneActions implements SceneActions {

    /**
     * Used only to publish tracking events from task successes.
     */
    private final Bus eventBus;

    private WeakReference<DialogFragmentActivity> activityRef;
    /**
     * Also held weakly, so a screen registered as the callback is not kept alive; once it is gone,
     * menus are built without its adjustments.
     */
    private WeakReference<PreparePopupMenuCallback> menuCallbackRef;

    /**
     * Typed as the shared base because it holds either a LikeSceneTask or an UnlikeSceneTask.
     * While it is non-null, toggleLike ignores further taps.
     */
    private AccountScopedTask<Scene> likeSceneTask;
    private DeleteSceneTask deleteSceneTask;
    private ReportSceneTask reportSceneTask;
    private EditScenePrivacyTask editScenePrivacyTask;
    private EditSceneCaptionTask editSceneCaptionTask;
    private UpdateCoverSceneTask updateCoverSceneTask;

    public DefaultSceneActions(Bus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void setActivity(DialogFragmentActivity activity) {
        // Held weakly so this shared helper never keeps a finished activity alive.
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Null before setActivity or after the activity is collected; buildPopupMenu and toggleLike
     * then do nothing.
     */
    private DialogFragmentActivity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    @Override
    public void setMenuCallback(PreparePopupMenuCallback callback) {
        // Replaces any earlier callback; passing null leaves menus unadjusted.
        this.menuCallbackRef = new WeakReference<>(callback);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Cancelled or dismissed dialogs do nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        // These request codes match the codes the report, delete, privacy and caption tasks use
        // when they raise their dialogs. The null checks skip a result that arrives after the task
        // has already finished and cleared itself.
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
                    // getSelected reads the privacy mode the user picked from the dialog's result
                    // arguments.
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

    @Override
    public PopupMenu buildPopupMenu(final Scene scene, View view) {
        final DialogFragmentActivity activity = getActivity();
        // A popup anchored to a finishing activity would leak its window.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The click listener below uses this captured activity, so a later setActivity call does
        // not redirect clicks on a menu that is already built.
        final PopupMenu popupMenu = new PopupMenu(activity, view);
        final int menuResId;
        // Offline scenes get the offline menu even when they belong to the user.
        if (!ScenePrivacyMode.isOnline(scene)) {
            menuResId = R.menu.scene_actions_offline;
        } else if (SceneUtils.isOwn(activity, scene)) {
            menuResId = R.menu.scene_actions_own;
        } else {
            menuResId = R.menu.scene_actions_other;
        }
        popupMenu.getMenuInflater().inflate(menuResId, popupMenu.getMenu());

        final MenuItem likeItem = popupMenu.getMenu().findItem(R.id.menu_like);
        if (likeItem != null) {
            // Null counts as not liked, so the item offers "like".
            likeItem.setTitle(scene.isLiked() != null && scene.isLiked() ? R.string.action_unlike
                    : R.string.action_like);
        }
        final MenuItem shareItem = popupMenu.getMenu().findItem(R.id.menu_share);
        if (shareItem != null) {
            // Share stays hidden for scenes that SceneUtils does not consider sharable.
            shareItem.setVisible(SceneUtils.isSharable(scene));
        }

        // The screen adjusts the items last; each menu variant holds a different set of items.
        PreparePopupMenuCallback callback = menuCallbackRef != null ? menuCallbackRef.get() : null;
        if (callback != null) {
            callback.onPreparePopupMenu(scene, popupMenu);
        }

        // Each handled id returns true to consume the click; an id not listed returns false,
        // leaving it to other handlers.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_edit:
                        activity.startActivity(SceneEditActivity.createIntent(scene));
                        return true;
                    case R.id.menu_delete:
                        deleteScene(activity, scene);
                        return true;
                    case R.id.menu_more:
                        activity.startActivity(SceneMetadataActivity.createIntent(scene));
                        return true;
                    case R.id.menu_privacy:
                        editScenePrivacy(activity, scene);
                        return true;
                    case R.id.menu_report:
                        reportScene(activity, scene);
                        return true;
                    case R.id.menu_like:
                        // Unlike the other cases, toggleLike looks the activity up again instead
                        // of using the captured one.
                        toggleLike(scene);
                        return true;
                    case R.id.menu_share:
                        SceneSharer.shareAsync(activity, scene);
                        return true;
                    case R.id.menu_caption_edit:
                        editSceneCaption(activity, scene);
                        return true;
                    case R.id.menu_cover_update:
                        updateCoverScene(activity, scene);
                        return true;
                }
                return false;
            }
        });
        return popupMenu;
    }

    @Override
    public void toggleLike(Scene scene) {
        DialogFragmentActivity activity = getActivity();
        // Dropping a tap while a like or unlike is in flight prevents duplicate requests for the
        // same toggle.
        if (activity == null || likeSceneTask != null) {
            return;
        }
        // Null means not liked, so the tap sends a like.
        if (scene.isLiked() != null && scene.isLiked()) {
            likeSceneTask = new UnlikeSceneTask(activity, scene) {
                @Override
                protected void onSuccess(Scene scene) throws Exception {
                    super.onSuccess(scene);
                    // The onSuccess parameter shadows the outer scene, so the liked flag and id
                    // come from the task's result. The simple class name of the context labels the
                    // screen in the event.
                    eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromToggleLike(scene.isLiked(), getContext().getClass().getSimpleName(), scene.getId()));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    // The cast assumes the task's context is the activity given to its
                    // constructor.
                    ToastUtils.show((Activity) getContext(), e, R.string.error_scene_unlike);
                }

                @Override
                protected void onFinally() {
                    super.onFinally();
                    // Clearing the field lets the next toggleLike start a new request.
                    likeSceneTask = null;
                }
            };
        } else {
            likeSceneTask = new LikeSceneTask(activity, scene) {
                @Override
                protected void onSuccess(Scene scene) throws Exception {
                    super.onSuccess(scene);
                    eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromToggleLike(scene.isLiked(), getContext().getClass().getSimpleName(), scene.getId()));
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
        likeSceneTask.execute();
    }

    private void reportScene(DialogFragmentActivity activity, Scene scene) {
        // A new report task replaces any stored one, so an OK from an older dialog would run this
        // newest task.
        reportSceneTask = new ReportSceneTask(activity, scene) {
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
        // confirm only asks; the request is sent from onDialogResult.
        reportSceneTask.confirm();
    }

    private void deleteScene(DialogFragmentActivity activity, Scene scene) {
        deleteSceneTask = new DeleteSceneTask(activity, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                ToastUtils.show((Activity) getContext(), R.string.success_scene_delete);
                // Deletion is tracked only after it succeeds, labelled with the screen's class
                // name and the scene id.
                eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromSceneDelete(getContext().getClass().getSimpleName(), scene.getId()));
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
        // Nothing is deleted here; the task runs only when a SCENE_DELETE dialog returns
        // RESULT_OK.
        deleteSceneTask.confirm();
    }

    private void editScenePrivacy(DialogFragmentActivity activity, Scene scene) {
        editScenePrivacyTask = new EditScenePrivacyTask(activity, scene) {
            @Override
            protected void onSuccess(Scene scene) throws Exception {
                super.onSuccess(scene);
                // Records the change as a transition from the task's initial mode to the mode the
                // user asked for.
                eventBus.publish(EventQueue.TRACKING, UserActionEvent.fromScenePrivacy(getInitialPrivacyMode(), getDesiredPrivacyMode(), getContext().getClass().getSimpleName(), scene.getId()));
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
        // The edit starts only from onDialogResult with the mode the user picked.
        editScenePrivacyTask.prompt();
    }

    private void updateCoverScene(DialogFragmentActivity activity, Scene scene) {
        updateCoverSceneTask = new UpdateCoverSceneTask(activity, scene) {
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
                // This field is never read elsewhere; clearing it only drops the reference once
                // the task ends.
                updateCoverSceneTask = null;
            }
        };
        // Runs at once with no confirmation.
        updateCoverSceneTask.execute();
    }

    private void editSceneCaption(DialogFragmentActivity activity, Scene scene) {
        // There is no onSuccess override, so a successful caption edit shows no toast and
        // publishes no event.
        editSceneCaptionTask = new EditSceneCaptionTask(activity, scene) {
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
        // The caption the user types reaches the task through SceneCaptionDialog.getCaption in
        // onDialogResult.
        editSceneCaptionTask.prompt();
    }
}
