package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AccountsException;
import android.os.Bundle;

import java.io.IOException;

import timber.log.Timber;

/**
 * Utility class to wrap an Android {@link Account} and an {@link AccountManager}.
 */
public class SeeneAccount {
    public static final String PARAM_EMAIL = "email";

    public static final String PARAM_USER_ID = "user_id";

    private final Account account;

    private final AccountManager manager;

    /**
     * Constructor.
     *
     * @param account The Android {@link Account} that will be wrapped by the object.
     * @param manager The {@link AccountManager} that will be used to access the account.
     */
    public SeeneAccount(Account account, AccountManager manager) {
        this.account = account;
        this.manager = manager;
    }

    /**
     * @return The seene username of the user associated with this account.
     */
    public String getUsername() {
        return account.name;
    }

    /**
     * @return The password of the Seene account.
     */
    public String getPassword() {
        return manager.getPassword(account);
    }

    /**
     * @return The email address of the Seene account.
     */
    public String getEmail() {
        return manager.getUserData(account, PARAM_EMAIL);
    }

    public long getUserId() {
        String id = manager.getUserData(account, PARAM_USER_ID);
        if (id != null) {
            // Returns -1 when no id is stored. A non-numeric stored value makes Long.valueOf throw
            // NumberFormatException.
            return Long.valueOf(id);
        } else {
            return -1;
        }
    }

    /**
     * Gets the authorization token for this account.
     * <p>
     * This blocks until retrieved or error.
     *
     * @return The authorization token, or null on failure
     */
    public String getAuthToken() {
        // getResult blocks, so this must not be called on the main thread. With notifyAuthFailure
        // false, a failed lookup shows the user no notification. Cancellation arrives as an
        // AccountsException and also yields null.
        AccountManagerFuture<Bundle> future = manager.getAuthToken(account,
                "com.taldarex", false /* notifyAuthFailure */, null, null);
        try {
            Bundle bundle = future.getResult();
            if (bundle != null) {
                return bundle.getString(AccountManager.KEY_AUTHTOKEN);
            }
        } catch (AccountsException e) {
            Timber.e(e, "Auth token lookup failed");
        } catch (IOException e) {
            Timber.e(e, "Auth token lookup failed");
        }
        return null;
    }

    @Override
    public String toString() {
        // Prints only the account; the password and user data are left out.
        return "SeeneAccount{" +
                "account=" + account +
                '}';
    }
}
