package com.taldarex.seene.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.taldarex.seene.android.accounts.AccountConstants;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.accounts.SeeneAccount;
import com.taldarex.seene.api.User;
import com.taldarex.seene.api.UserProvider;
import com.taldarex.seene.api.UserProviderException;
import com.taldarex.seene.api.service.seene.UserService;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives the user of the active account with its api token, or null when no account is active.
 * The device account keeps the password (LoginActivity) and, as its auth token, the api token:
 * without a token the first call for an account logs it in to the web API and keeps the token.
 */
@Singleton
public class AccountUserProvider implements UserProvider {

    private final Application application;
    /**
     * Keyed by account name, so each account keeps its own user. Concurrent because jobs and
     * screens may ask from different threads.
     */
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();

    @Inject
    public AccountUserProvider(Application application) {
        this.application = application;
    }

    @Override
    public User getUser() throws UserProviderException {
        final Account account = AccountUtils.getActiveAccount(application);
        if (account == null) {
            return null;
        }
        // The account's auth token is its api token: AccountUtils.updateAccount puts a fresh one
        // there after the web API refused the old one.
        final AccountManager accountManager = AccountManager.get(application);
        final String token = accountManager.peekAuthToken(account, AccountConstants.ACCOUNT_TYPE);
        User user = users.get(account.name);
        final String userId = accountManager.getUserData(account, SeeneAccount.PARAM_USER_ID);
        // A token and a stored user id are enough to build the user without a network call.
        if (user == null && token != null && userId != null) {
            user = new User().setId(Long.valueOf(userId)).setUsername(account.name).setApiToken(token);
            users.put(account.name, user);
        }
        // A new token put on the account replaces the one in the cached user.
        if (user != null && token != null && !token.equals(user.getApiToken())) {
            user.setApiToken(token);
        }
        // Without a token, even a cached user is logged in again with the stored password.
        if (user == null || token == null) {
            final String password = accountManager.getPassword(account);
            if (password == null) {
                throw new UserProviderException("No password for account " + account.name);
            }
            try {
                // The client has no user provider, so logging in does not call back into this
                // provider.
                user = new UserService(SeeneClients.newInstance(application)).authUser(account.name, password);
            } catch (IOException e) {
                throw new UserProviderException("Could not log in account " + account.name, e);
            }
            // Keeping the token on the account lets the next call skip the log in.
            accountManager.setAuthToken(account, AccountConstants.ACCOUNT_TYPE, user.getApiToken());
            users.put(account.name, user);
        }
        return user;
    }
}
