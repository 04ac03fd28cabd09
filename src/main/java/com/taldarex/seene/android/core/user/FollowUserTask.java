/*
 * Follows a user in the background for the scoped account. run takes a user store from the
 * injected provider on each call and returns the user object that follow yields. Any exception is
 * logged rather than passed on.
 */
package com.taldarex.seene.android.core.user;

import android.accounts.Account;
import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedTask;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.api.User;

import timber.log.Timber;

/**
 * Follows a user through the user store on behalf of the account this task is scoped to.
 */
public class FollowUserTask extends AccountScopedTask<User> {
    @Inject
    Provider<UserStore> userStoreProvider;

    private final User user;

    public FollowUserTask(Context context, User user) {
        super(context, true);
        this.user = user;
    }

    @Override
    public User run(Account account) throws Exception {
        return userStoreProvider.get().follow(user);
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        // Only logs; this handler does not rethrow.
        Timber.e(e, "Exception trying to follow user");
    }
}
