/*
 * Binds Activity items to list rows made of a left avatar, a message with tappable links, an
 * optional right image and a relative timestamp. The base adapter resolves child views from the
 * ids in getChildViewIds, and the index given to imageView or textView is the position in that
 * array: 0 is the left avatar, 1 the message, 2 the right image and 3 the updated-at text.
 * initialize prepares a newly created row view once. The update methods rebind that row for each
 * item. Image taps and link taps go to the shared SeeneLinkListener, which may be null; in that
 * case taps do nothing and messages get no links.
 */
package com.taldarex.seene.android.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.ui.util.SeeneLinkListener;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.SpanUtils;
import com.taldarex.seene.android.util.TimeUtils;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.Activity;
import com.squareup.picasso.Picasso;

public class ActivitiesListAdapter extends SingleTypeAdapter<Activity> {
    private final Context context;
    private final Resources resources;
    private final Picasso picasso;
    private final SeeneLinkListener seeneLinkListener;

    public ActivitiesListAdapter(Context context,
                                 Picasso picasso,
                                 Activity[] elements,
                                 SeeneLinkListener seeneLinkListener) {
        super(context, R.layout.list_item_activity);

        // Only the application context is stored, and it is used for image loading and link spans;
        // resources are still taken from the context that was passed in.
        this.context = context.getApplicationContext();
        this.resources = context.getResources();
        this.picasso = picasso;
        this.seeneLinkListener = seeneLinkListener;
        setItems(elements);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the activity's own id, not its list position.
        return getItem(position).getId();
    }

    @Override
    protected View initialize(View view) {
        view = super.initialize(view);

        // Setting a movement method makes the message's ClickableSpans respond to taps, but it
        // also makes the TextView focusable. The setFocusable(false) calls that follow must come
        // after it, because focusable children stop the ListView from delivering row clicks.
        textView(view, 1).setMovementMethod(LinkMovementMethod.getInstance());
        textView(view, 1).setFocusable(false);
        imageView(view, 0).setFocusable(false);
        imageView(view, 2).setFocusable(false);
        textView(view, 3).setFocusable(false);

        return view;
    }

    @Override
    protected int[] getChildViewIds() {
        return new int[] {
                R.id.iv_avatar_left,
                R.id.tv_message,
                R.id.iv_avatar_right,
                R.id.tv_updated_at
        };
    }

    @Override
    protected void update(int position, View view, final Activity item) {
        super.update(position, view, item);

        // The else branch sets NORMAL explicitly, so a recycled row that last showed an unread
        // item does not stay bold.
        textView(1).setTypeface(null, item.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected void update(int position, final Activity item) {
        ImageView leftImageView = imageView(0);
        PicassoUtils.loadAvatar(item.getLeftImageUrl(), R.dimen.avatar_small, context, picasso)
                .into(leftImageView);
        // The listener is only set when a target exists. Otherwise it is cleared so a recycled view
        // does not keep the listener from the previous item it showed.
        if (item.getLeftImageTarget() != null) {
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seeneLinkListener != null) {
                        seeneLinkListener.onLinkClicked(item.getLeftImageTarget());
                    }
                }
            });
        } else {
            leftImageView.setOnClickListener(null);
        }

        ImageView rightImageView = imageView(2);
        String rightImageViewUrl = item.getRightImageUrl();
        // A null or empty right image URL counts as no image.
        if (!TextUtils.isEmpty(rightImageViewUrl)) {
            PicassoUtils.loadThumb(rightImageViewUrl, -1, context, picasso)
                    .into(rightImageView);
            UIUtils.setGone(rightImageView, false);
        } else {
            // Cancelling the pending load keeps a late result for the previous item from landing
            // in this recycled view; the drawable is cleared before the view is hidden.
            picasso.cancelRequest(rightImageView);
            rightImageView.setImageDrawable(null);
            UIUtils.setGone(rightImageView, true);
        }
        if (item.getRightImageTarget() != null) {
            rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seeneLinkListener != null) {
                        seeneLinkListener.onLinkClicked(item.getRightImageTarget());
                    }
                }
            });
        } else {
            rightImageView.setOnClickListener(null);
        }

        TextView messageView = textView(1);
        SpannableString message = new SpannableString(item.getMessage());
        // Links are added only when a listener exists to receive them; otherwise the message is
        // shown as plain text.
        if (seeneLinkListener != null) {
            SpanUtils.addLinks(context, message, seeneLinkListener, item);
        }
        messageView.setText(message);

        TextView updatedAtView = textView(3);
        // A null timestamp hides the view rather than leaving stale text from the previous item.
        if (item.getUpdatedAt() != null) {
            updatedAtView.setText(TimeUtils.getRelativeTime(item.getUpdatedAt()));
            UIUtils.setGone(updatedAtView, false);
        } else {
            UIUtils.setGone(updatedAtView, true);
        }
    }
}
