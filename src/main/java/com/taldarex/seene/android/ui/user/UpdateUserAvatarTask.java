/*
 * Changes a user's avatar in three steps. It writes the bitmap to local avatar storage, uploads it
 * to the user service by file name, then copies the returned avatar URL into the stored local user
 * and returns that saved record. It runs as a progress-dialog task, and on failure the base class
 * handles the exception before it is logged.
 */
package com.taldarex.seene.android.ui.user;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.core.user.UserUtils;
import com.taldarex.seene.android.persistence.UserAvatars;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.ui.util.ProgressDialogTask;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.service.seene.UserService;

import timber.log.Timber;

public class UpdateUserAvatarTask extends ProgressDialogTask<User> {

    @Inject Provider<UserStore> userStoreProvider;
    @Inject UserService userService;

    @Inject UserAvatars.Factory userAvatars;

    private final User user;
    private final Bitmap bitmap;

    public UpdateUserAvatarTask(Context context, User user, Bitmap bitmap) {
        super(context, true);

        this.user = user;
        this.bitmap = bitmap;
    }

    @Override
    protected User run(Account account) throws Exception {
        User userWithAvatar = null;

        // Save avatar to disk
        UserAvatars userAvatars = this.userAvatars.under(user);
        // The local URL returned here is reduced by avatarFilenameFrom to the file name that the
        // server call expects.
        String avatarLocalUrl = userAvatars.update(bitmap);

        // Send avatar to server
        userWithAvatar = userService.updateAvatar(UserUtils.avatarFilenameFrom(avatarLocalUrl));

        // Update local user to get changes
        User localUser = userStoreProvider.get().get(userWithAvatar.getId());
        // Only the avatar URL is taken from the server response; every other field of the stored
        // user stays as it was.
        localUser.setAvatarUrl(userWithAvatar.getAvatarUrl());
        // The store's returned user becomes the task result, so callers receive the persisted
        // record rather than the raw server reply.
        userWithAvatar = userStoreProvider.get().update(localUser);

        return userWithAvatar;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Base handling runs first, then the exception is logged with its stack trace.
        super.onException(e);

        Timber.e(e, "Exception updating user avatar");
    }
}
