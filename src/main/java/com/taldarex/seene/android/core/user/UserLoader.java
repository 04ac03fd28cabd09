package com.taldarex.seene.android.core.user;

import android.content.Context;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.taldarex.seene.android.accounts.AccountScopedSupportThrowableLoader;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.api.User;

/**
 * Loads one user: the stored copy when it is complete, otherwise, or when a refresh is forced,
 * the web API's.
 */
public class UserLoader extends AccountScopedSupportThrowableLoader<User> {
    @Inject
    Provider<UserStore> userStoreProvider;

    private final User user;
    private final boolean forceRefresh;

    public UserLoader(Context context, User user, boolean forceRefresh) {
        super(context, user);
        this.user = user;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public User loadData() throws Exception {
        // The stored copy is read even when a refresh is forced. In that case it is thrown away.
        User stored = userStoreProvider.get().get(user);
        // A missing stored user, one without an id, or one in the SHORT format all count as
        // incomplete and trigger a refresh.
        if (forceRefresh || !UserUtils.isComplete(stored)) {
            return userStoreProvider.get().refresh(user);
        }
        return stored;
    }
}
