package com.taldarex.seene.android.core.comment;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.CommentStore;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.Scene;

import java.util.List;

import timber.log.Timber;

/**
 * Posts a comment on a scene, after the given previous comment when there is one through the comment store on behalf of the account this task is scoped to.
 */
public class CreateSceneCommentTask extends AccountScopedTask<List<Comment>> {
    /**
     * Guice fills this field after the constructor has run, so it is still null inside the
     * constructor. The store is fetched on each run.
     */
    @Inject
    Provider<CommentStore> commentStoreProvider;

    private final Scene scene;
    private final Comment comment;
    /**
     * May be null when the new comment follows no earlier comment.
     */
    private final Comment previousComment;

    public CreateSceneCommentTask(Context context, Scene scene, Comment comment,
            Comment previousComment) {
        super(context, true);
        this.scene = scene;
        this.comment = comment;
        this.previousComment = previousComment;
    }

    /**
     * The account is not used here. The store call runs as the account the task is scoped to.
     */
    @Override
    public List<Comment> run(Account account) throws Exception {
        // Returns the comment list the store gives back, not a list built from the new comment.
        return commentStoreProvider.get().createSceneComment(scene, comment, previousComment);
    }

    /**
     * Failures are only logged and nothing is rethrown.
     */
    @Override
    protected void onException(Exception e) throws RuntimeException {
        Timber.e(e, "Exception creating comment");
    }
}
