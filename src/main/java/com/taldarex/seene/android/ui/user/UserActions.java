package com.taldarex.seene.android.ui.user;

import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.DialogResultListener;
import com.taldarex.seene.api.User;

/**
 * Actions that can be performed on a {@link com.taldarex.seene.api.User}.
 */
public interface UserActions extends DialogResultListener {

    /**
     * Must be called before toggleFollow, which does nothing while no activity is set.
     */
    void setActivity(DialogFragmentActivity activity);

    /**
     * Follows or unfollows depending on the user's current following flag.
     */
    void toggleFollow(User user);
}
