/*
 * Base for paged user lists. createAdapter copies the loaded users into an adapter that binds one
 * row layout: avatar, full name and username. A click takes the item at the clicked list position
 * and opens that user's profile. Subclasses supply the pages of users.
 */
package com.taldarex.seene.android.ui.user;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.PagedItemsListFragment;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.android.util.UIUtils;
import com.taldarex.seene.api.User;

import java.util.List;

/**
 * Paged list of users: avatar, full name and username; a tap opens the user's profile.
 */
public abstract class PagedUserListFragment extends PagedItemsListFragment<User> {

    /**
     * Default Picasso instance, passed to each adapter to load avatars.
     */
    @Inject
    @PicassoDefault
    Picasso picasso;

    @Override
    protected SingleTypeAdapter<User> createAdapter(List<User> items) {
        // The list is copied into a new array of exact size, so the adapter holds its own array of
        // the users.
        return new UsersListAdapter(getActivity(), picasso, items.toArray(new User[items.size()]));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Null items, such as an empty entry at that position, open nothing.
        User user = (User) l.getItemAtPosition(position);
        if (user != null) {
            startActivity(UserViewActivity.createIntent(getActivity(), user));
        }
    }

    private static class UsersListAdapter extends SingleTypeAdapter<User> {

        private final Context context;
        private final Picasso picasso;

        /**
         * Items are set only after the context and Picasso fields, which update uses.
         */
        UsersListAdapter(Context context, Picasso picasso, User[] elements) {
            super(context, R.layout.list_item_user);
            this.context = context;
            this.picasso = picasso;
            setItems(elements);
        }

        @Override
        protected int[] getChildViewIds() {
            // The order fixes the indexes used in update: 0 avatar, 1 full name, 2 username.
            return new int[] {
                    R.id.iv_avatar,
                    R.id.tv_fullname,
                    R.id.tv_username
            };
        }

        @Override
        protected void update(int position, User user) {
            // The avatar is requested at the avatar_small dimension for the row's image view.
            PicassoUtils.loadAvatar(user, R.dimen.avatar_small, context, picasso).into(imageView(0));
            // A user without a name shows the username only.
            if (user.getName() != null && !user.getName().isEmpty()) {
                textView(1).setText(user.getName());
                // Both branches set visibility, so a row that hid the name for a nameless user
                // shows it again when bound to a named one.
                UIUtils.setGone(textView(1), false);
            } else {
                UIUtils.setGone(textView(1), true);
            }
            textView(2).setText(user.getUsername());
        }
    }
}
