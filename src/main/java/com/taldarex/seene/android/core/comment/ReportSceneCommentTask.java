/*
 * Sends a report on a scene comment in the background for the scoped account. Unlike the delete
 * task, run does not pass on any result from the store. It returns the same comment object it was
 * built with, so a result only tells the caller that reportSceneComment did not throw.
 */
package com.taldarex.seene.android.core.comment;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.CommentStore;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;

import timber.log.Timber;

/**
 * Reports a comment of a scene through the comment store on behalf of the account this task is scoped to.
 */
public class ReportSceneCommentTask extends AccountScopedTask<Comment> {
    @Inject
    Provider<CommentStore> commentStoreProvider;

    private final Comment comment;
    private final Scene scene;

    public ReportSceneCommentTask(Context context, Comment comment, Scene scene) {
        super(context, true);
        this.comment = comment;
        this.scene = scene;
    }

    @Override
    public Comment run(Account account) throws Exception {
        commentStoreProvider.get().reportSceneComment(scene, comment);
        // The caller gets back its own comment instance, unchanged by this task.
        return comment;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Errors are logged here and not rethrown.
        Timber.e(e, "Exception reporting comment");
    }
}
