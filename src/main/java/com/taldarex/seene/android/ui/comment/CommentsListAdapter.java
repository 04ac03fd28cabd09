/*
 * Binds Comment objects to list rows showing the author's avatar and username, a relative creation
 * time and a body whose plain links and app-specific links can be tapped. Taps on the avatar or
 * username go to the OnUserClickedListener, and taps on links in the body go through the
 * SeeneLinkListener handed to SpanUtils. The base adapter calls initialize for each new row view
 * and update on each bind. Setup that survives recycling therefore goes in initialize, and
 * everything that depends on the comment is reset in update.
 */
package com.taldarex.seene.android.ui.comment;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.SpanUtils;
import com.taldarex.seene.android.util.TimeUtils;
import com.taldarex.seene.api.Comment;
import com.taldarex.seene.api.User;
import com.squareup.picasso.Picasso;

public class CommentsListAdapter extends SingleTypeAdapter<Comment> {

    private final Context context;

    private final Picasso picasso;

    /**
     * May be null; both click handlers check it before calling, so a tap then does nothing.
     */
    private final OnUserClickedListener onUserClickedListener;

    /**
     * When null, bodies still get standard links from Linkify but no app-specific links.
     */
    private final SeeneLinkListener seeneLinkListener;

    public interface OnUserClickedListener {
        void onUserClicked(User user);
    }

    public CommentsListAdapter(Context context, Picasso picasso, Comment[] elements,
            OnUserClickedListener onUserClickedListener,
            SeeneLinkListener seeneLinkListener) {

        super(context, R.layout.list_item_comment);
        this.context = context;
        this.picasso = picasso;
        this.onUserClickedListener = onUserClickedListener;
        this.seeneLinkListener = seeneLinkListener;
        setItems(elements);
    }

    @Override
    public long getItemId(int position) {
        // Uses the comment's own id, so a row's id does not depend on its position in the list.
        return this.getItem(position).getId();
    }

    @Override
    protected View initialize(View view) {
        View v = super.initialize(view);
        // Set once per new row view; LinkMovementMethod is what makes a tap on a clickable span in
        // the body fire that span.
        textView(v, 3).setMovementMethod(LinkMovementMethod.getInstance());
        return  v;
    }

    @Override
    protected int[] getChildViewIds() {
        // The index of each id here is the number update passes to imageView, textView and
        // setText: 0 avatar, 1 author, 2 date, 3 body.
        return new int[] {
                R.id.iv_avatar,
                R.id.tv_comment_author,
                R.id.tv_comment_date,
                R.id.tv_comment_body
        };
    }

    @Override
    protected void update(int position, Comment comment) {
        final User user = comment.getUser();

        // Views are recycled, so a comment without a user clears the previous row's name, avatar
        // and click listeners.
        if (user != null) {

            setText(1, user.getUsername());
            textView(1).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onUserClickedListener != null) {
                        onUserClickedListener.onUserClicked(user);
                    }
                }
            });

            PicassoUtils.loadAvatar(user, R.dimen.thumb_medium, context, picasso)
                    .into(imageView(0));

            imageView(0).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onUserClickedListener != null) {
                        onUserClickedListener.onUserClicked(user);
                    }
                }
            });
        } else {
            setText(1, "");
            textView(1).setOnClickListener(null);
            // Cancelling stops an avatar load still running for the row's previous user from
            // filling the cleared image later.
            picasso.cancelRequest(imageView(0));
            imageView(0).setImageDrawable(null);
            imageView(0).setOnClickListener(null);
        }

        // Non-focusable children let a tap on the row itself still reach the list's item click
        // handler. The body is reset on every bind because giving a TextView a movement method can
        // make it focusable again.
        imageView(0).setFocusable(false);
        textView(1).setFocusable(false);

        textView(3).setFocusable(false);

        setText(2, TimeUtils.getRelativeTime(comment.getCreatedAt()));

        TextView textView = textView(3);
        SpannableString text = new SpannableString(comment.getBody());

        // Runs before the app-specific pass because Linkify.addLinks removes URLSpans already on
        // the text.
        Linkify.addLinks(text, Linkify.ALL);

        if (seeneLinkListener != null) {
            SpanUtils.addLinks(context, text, seeneLinkListener, comment);
        }

        textView.setText(text);
    }
}
