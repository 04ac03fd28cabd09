/*
 * Adds the followers wording (empty text, loading message and error message) to the paged user
 * list, while concrete subclasses supply the pager.
 */
package com.taldarex.seene.android.ui.user;

import android.os.Bundle;

import com.taldarex.seene.android.core.R;

/**
 * Shows a list of followers for a {@link com.taldarex.seene.api.User}.
 */
public abstract class FollowersListFragment extends PagedUserListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(R.string.list_followers_empty);
    }

    @Override
    protected int getLoadingMessage() {
        return R.string.list_followers_loading;
    }

    @Override
    protected int getErrorMessage(Exception exception) {
        // Every exception maps to the same message; the exception itself is never inspected.
        return R.string.error_followers_load;
    }
}
