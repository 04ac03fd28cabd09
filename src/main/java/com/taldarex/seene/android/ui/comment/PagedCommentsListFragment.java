/*
 * Base fragment for a paged list of comments with an input box for writing new ones; subclasses
 * supply the create, report and delete actions. It builds a CommentsListAdapter and passes itself
 * as both the user-click and the link listener. Avatar and name taps open a user screen, and app
 * links are resolved through the Router. Tapping a row opens an options dialog whose chosen
 * position runs reply, report or delete. The input views are bound in onCreateView, and the submit
 * button's enabled state follows the text box through onCommentTextChanged.
 */
package com.taldarex.seene.android.ui.comment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.navigation.Router;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.user.UserViewActivity;
import com.taldarex.seene.android.ui.util.PagedItemsListFragment;
import com.taldarex.seene.android.ui.util.PicassoScrollListener;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.SceneService;
import com.squareup.picasso.Picasso;

import java.util.List;

public abstract class PagedCommentsListFragment extends PagedItemsListFragment<Comment> implements
        CommentsListAdapter.OnUserClickedListener, SeeneLinkListener {

    @Inject
    SceneService service;

    @Inject
    @PicassoDefault
    Picasso picasso;

    @Inject
    Router router;

    /**
     * Created in onStart and removed and nulled in onStop, so each started period has its own
     * listener on the list.
     */
    private PicassoScrollListener picassoScrollListener;

    @InjectView(R.id.et_comment)
    EditText etComment;

    @InjectView(R.id.ibt_submit_comment)
    ImageButton btSubmitComment;

    @InjectView(R.id.container_comment_input)
    View commentInputContainer;

    public PagedCommentsListFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        picassoScrollListener =  new PicassoScrollListener(picasso, getActivity());
        addOnScrollListener(picassoScrollListener);
    }

    @Override
    public void onStop() {
        removeOnScrollListener(picassoScrollListener);
        picassoScrollListener = null;
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must follow the base class's inflation, because the views are looked up inside
        // the returned view.
        ButterKnife.inject(this, v);

        // Start with the button disabled.
        btSubmitComment.setEnabled(false);

        return v;
    }

    @Override
    protected SingleTypeAdapter<Comment> createAdapter(List<Comment> items) {
        // The adapter takes an array, so the page items are copied into one sized to the list.
        final Comment[] comments = items.toArray(new Comment[items.size()]);
        return new CommentsListAdapter(getActivity(), picasso, comments, this, this);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_comment_list;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (!isUsable()) {
            return;
        }

        final Comment comment = (Comment) l.getItemAtPosition(position);
        if (comment != null) {
            // Build a context dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The comment's author decides which option list is shown: one set for the signed-in
            // user's own comments and another for anyone else's.
            final int optionsArrayResId = AccountUtils.isUser(getActivity(), comment.getUser()) ?
                    R.array.comment_options_own : R.array.comment_options_other;
            builder.setTitle(R.string.options_comment_title)
                    .setItems(optionsArrayResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the position tapped in the chosen array: 0 replies, 1
                            // reports, 2 deletes, and any other position runs nothing.
                            switch (which) {
                                case 0:
                                    replyComment(comment);
                                    dialog.dismiss();
                                    break;
                                case 1:
                                    reportComment(comment);
                                    dialog.dismiss();
                                    break;
                                case 2:
                                    deleteComment(comment);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    });

            AlertDialog dialog = builder.create();
            // A tap outside the dialog dismisses it without choosing an option.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    @Override
    public void onUserClicked(User user) {
        startActivity(UserViewActivity.createIntent(getActivity(), user));
    }

    @Override
    public void onLinkClicked(String seeneUrl) {
        router.createIntent(getActivity(), seeneUrl, new Router.Callback() {
            @Override
            public void completed(Intent intent) {
                startActivity(intent);
            }
        });
    }

    protected abstract void reportComment(final Comment comment);

    protected abstract void deleteComment(final Comment comment);

    protected abstract void createComment(String commentText);

    public void onCommentSubmitButtonClick(View v) {
        // The text is passed as typed, without trimming; subclasses decide what to do with it.
        createComment(etComment.getText().toString());
    }

    public void onCommentTextChanged(CharSequence text) {
        // Any non-empty text enables submit, so a single space does too; clearing the box disables
        // it again.
        btSubmitComment.setEnabled(text.length() > 0);
    }

    protected void showCommentInputBox(boolean show) {
        // The null checks here and in the helpers below make them do nothing when the views are
        // not bound, for example before onCreateView or after reset.
        if (commentInputContainer != null) {
            UIUtils.setGone(commentInputContainer, !show);
        }
    }

    protected void clearComment() {
        if (etComment != null) {
            etComment.setText("");

            // Hide the keyboard.
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
        }
    }

    protected void disableComment(boolean disable) {
        if (btSubmitComment != null) {
            // true turns off both the button and the text box; false turns both on, even when the
            // box is empty.
            btSubmitComment.setEnabled(!disable);
        }
        if (etComment != null) {
            etComment.setEnabled(!disable);
        }
    }

    protected boolean replyComment(final Comment comment) {
        // Returns true only when the input exists and the comment has a user with a non-empty
        // username; otherwise the box is left unchanged.
        boolean replied = false;
        if (etComment != null) {
            final User user = comment != null ? comment.getUser() : null;
            if (user != null && !TextUtils.isEmpty(user.getUsername())) {
                // For the username kite this writes "@kite ", and the next line puts the cursor at
                // index 6, after the trailing space, ready for the reply.
                etComment.setText(String.format("@%s ", user.getUsername()));
                etComment.setSelection(etComment.getText().length());
                // Focusable in touch mode must be on for requestFocus to take effect while the
                // device is in touch mode.
                etComment.setFocusableInTouchMode(true);
                etComment.requestFocus();

                replied = true;
            }
        }

        return replied;
    }

}
