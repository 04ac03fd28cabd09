package com.taldarex.seene.android.ui.user;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.ui.SeeneActivity;
import com.taldarex.seene.android.ui.util.Refreshable;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;
import com.taldarex.seene.api.User;

/**
 * Activity that displays a list of users related to one {@link com.taldarex.seene.api.User},
 * such as their followers; subclasses pick the list and the title.
 */
public abstract class UsersViewActivity extends SeeneActivity {

    private static final String TAG_USERS = "UsersFragment";

    private Fragment usersFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlepane);
        getActionBarToolbar().setNavigationIcon(R.drawable.ic_up_white_32dp);

        User user = getSerializableExtra("com.taldarex.seene.android.core.extra.USER");
        setTitleForUser(user);

        // After recreation the fragment manager restores the list, so it is looked up by tag.
        if (savedInstanceState == null) {
            usersFragment = createFragmentForUser(user);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.primary_container, usersFragment, TAG_USERS)
                    .commit();
        } else {
            usersFragment = getSupportFragmentManager().findFragmentByTag(TAG_USERS);
        }
    }

    protected abstract Fragment createFragmentForUser(User user);

    protected abstract void setTitleForUser(User user);

    @Override
    protected void requestDataRefresh() {
        if (usersFragment instanceof Refreshable) {
            ((Refreshable) usersFragment).forceRefresh();
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        return usersFragment instanceof MultiSwipeRefreshLayout.CanChildScrollUpCallback
                && ((MultiSwipeRefreshLayout.CanChildScrollUpCallback) usersFragment)
                .canSwipeRefreshChildScrollUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
