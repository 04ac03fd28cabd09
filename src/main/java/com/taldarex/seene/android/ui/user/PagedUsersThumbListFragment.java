package com.taldarex.seene.android.ui.user;

import android.content.Context;
import android.view.View;

import com.google.inject.Inject;
import com.squareup.picasso.Picasso;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.picasso.PicassoDefault;
import com.taldarex.seene.android.ui.util.HorizontalPagedItemsFragment;
import com.taldarex.seene.android.ui.util.PicassoUtils;
import com.taldarex.seene.android.ui.util.SingleTypeAdapter;
import com.taldarex.seene.api.User;

import java.util.List;

import it.sephiroth.android.library.widget.HListView;

/**
 * Horizontal strip of user avatars, paged; a tap opens the user's profile.
 */
public abstract class PagedUsersThumbListFragment extends HorizontalPagedItemsFragment<User> {

    @Inject
    @PicassoDefault
    Picasso picasso;

    @Override
    protected SingleTypeAdapter<User> createAdapter(List<User> items) {
        return new UsersThumbListAdapter(getActivity(), picasso, items.toArray(new User[items.size()]));
    }

    @Override
    public void onListItemClick(HListView l, View v, int position, long id) {
        // Positions count the list's header views.
        int index = position - l.getHeaderViewsCount();
        if (index >= 0 && index < getItems().size()) {
            startActivity(UserViewActivity.createIntent(getActivity(), getItems().get(index)));
        }
    }

    private static class UsersThumbListAdapter extends SingleTypeAdapter<User> {

        private final Context context;
        private final Picasso picasso;

        UsersThumbListAdapter(Context context, Picasso picasso, User[] elements) {
            super(context, R.layout.user_thumb);
            this.context = context;
            this.picasso = picasso;
            setItems(elements);
        }

        @Override
        protected int[] getChildViewIds() {
            return new int[] {
                    R.id.iv_avatar
            };
        }

        @Override
        protected void update(int position, User user) {
            PicassoUtils.loadAvatar(user, R.dimen.thumb_small, context, picasso).into(imageView(0));
        }
    }
}
