/*
 * Base for background tasks that show a progress dialog while running and close it when the task
 * succeeds or fails. showIndeterminate replaces any open dialog and registers the task as its
 * dismiss listener, so a user dismissing the dialog cancels an unfinished task. dismissProgress
 * detaches that listener before closing, so closing by the task itself never cancels it.
 */
package com.taldarex.seene.android.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.taldarex.seene.android.accounts.AccountScopedTask;

import java.util.concurrent.Executor;

public abstract class ProgressDialogTask<E> extends AccountScopedTask<E> implements DialogInterface.OnDismissListener {

    /**
     * Null whenever no dialog is showing; dismissProgress restores this state.
     */
    protected Dialog progress;

    protected ProgressDialogTask(Context context) {
        this(context, false);
    }

    protected ProgressDialogTask(Context context, boolean requireAuth) {
        super(context, requireAuth);
    }

    public ProgressDialogTask(Context context, Executor executor) {
        super(context, executor, false);
    }

    protected ProgressDialogTask(Context context, Executor executor, boolean requireAuth) {
        super(context, executor, requireAuth);
    }

    protected void dismissProgress() {
        if (progress != null) {
            // The task's own dismissal is no user cancel: onDismiss would interrupt the task
            // while it still delivers its result.
            progress.setOnDismissListener(null);
            progress.dismiss();
            progress = null;
        }
    }

    protected void showIndeterminate(CharSequence message) {
        // Closing the previous dialog first keeps at most one dialog open per task.
        dismissProgress();

        progress = LightProgressDialog.create(getContext(), message);
        progress.setOnDismissListener(this);
        progress.show();
    }

    protected void showIndeterminate(int id) {
        dismissProgress();

        progress = LightProgressDialog.create(getContext(), id);
        progress.setOnDismissListener(this);
        progress.show();
    }

    /**
     * Does nothing unless a dialog is showing, so call it after showIndeterminate.
     */
    protected void setCancelable(boolean cancellable) {
        if (progress != null) {
            progress.setCancelable(cancellable);
        }
    }

    @Override
    protected void onSuccess(E ignored) throws Exception {
        // Subclasses overriding onSuccess or onException should call super, or the dialog stays
        // open.
        dismissProgress();
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        dismissProgress();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (future == null || future.isDone() || future.isCancelled()) {
            // ignore
        } else {
            // If the task is not done, and it is dismissed--this means that the dialog has been cancelled
            cancel(true);
        }
    }

    protected String getString(int resId) {
        return getContext().getString(resId);
    }
}
