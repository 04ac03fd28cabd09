/*
 * Template for background loads that may need a signed-in account: loadInBackground resolves the
 * account, wraps the subclass's load in the account and context scopes, and falls back to
 * getAccountFailureData when the account lookup throws.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.taldarex.seene.android.util.AsyncLoader;

import java.io.IOException;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

/**
 * Base class for an account-scoped {@link AsyncLoader}. If an account is active (or authentication
 * is forced), it enters that account's scope; then it enters the context scope and loads the data.
 *
 * @param <D> type of the loaded data
 */
public abstract class AccountScopedLoader<D> extends AsyncLoader<D> {

    private final boolean forceAuthentication;

    @Inject
    Activity activity;

    @Inject
    AccountScope accountScope;

    @Inject
    ContextScope contextScope;

    public AccountScopedLoader(Context context) {
        this(context, false);
    }

    public AccountScopedLoader(Context context, boolean forceAuthentication) {
        super(context);
        this.forceAuthentication = forceAuthentication;
        // Fills activity, accountScope and contextScope from the context's injector;
        // loadInBackground relies on all three.
        RoboGuice.injectMembers(context, this);
    }

    @Override
    public final D loadInBackground() {
        final AccountManager accountManager = AccountManager.get(activity);
        Account account = null;
        // With no active account and no forcing, no lookup is made and load runs with null.
        if (forceAuthentication || AccountUtils.getActiveAccount(activity) != null) {
            try {
                account = AccountUtils.getAccount(accountManager, activity);
            } catch (IOException | AccountsException e) {
                // A lookup failure skips both scopes and load entirely.
                return getAccountFailureData();
            }
        }
        if (account != null) {
            // Account scope is entered first and exited last; nested finally blocks exit both even
            // when load throws, so the thread's account is cleared before the next enterWith.
            accountScope.enterWith(account, accountManager);
            try {
                contextScope.enter(getContext());
                try {
                    return load(account);
                } finally {
                    contextScope.exit(getContext());
                }
            } finally {
                accountScope.exit();
            }
        } else {
            // Only the context scope is entered, so account-scoped bindings resolved inside load
            // throw OutOfScopeException.
            contextScope.enter(getContext());
            try {
                return load(null);
            } finally {
                contextScope.exit(getContext());
            }
        }
    }

    /**
     * Returned when the account lookup throws; it is not passed through load.
     */
    protected abstract D getAccountFailureData();

    /**
     * Receives null when no account was found or none was needed.
     */
    public abstract D load(Account account);
}
