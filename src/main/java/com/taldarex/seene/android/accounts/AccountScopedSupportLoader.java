/*
 * Same account-then-context scoping as AccountScopedLoader, built on SupportAsyncLoader:
 * loadInBackground resolves the account, runs load inside the scopes and returns
 * getAccountFailureData if the lookup throws.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;
import com.taldarex.seene.android.util.SupportAsyncLoader;

import java.io.IOException;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

/**
 * Base class for an account-scoped {@link SupportAsyncLoader}. If an account is active (or
 * authentication is forced), it enters that account's scope; then it enters the context scope and
 * loads the data.
 *
 * @param <D> type of the loaded data
 */
public abstract class AccountScopedSupportLoader<D> extends SupportAsyncLoader<D> {

    private final boolean forceAuthentication;

    @Inject
    Activity activity;

    @Inject
    AccountScope accountScope;

    @Inject
    ContextScope contextScope;

    public AccountScopedSupportLoader(Context context) {
        this(context, false);
    }

    public AccountScopedSupportLoader(Context context, boolean forceAuthentication) {
        super(context);
        this.forceAuthentication = forceAuthentication;
        // Must complete before loadInBackground; it supplies the activity used for AccountManager
        // and both scopes.
        RoboGuice.injectMembers(context, this);
    }

    @Override
    public final D loadInBackground() {
        final AccountManager accountManager = AccountManager.get(activity);
        Account account = null;
        // Forcing makes AccountUtils.getAccount run even when no account is active; otherwise an
        // absent active account means load(null).
        if (forceAuthentication || AccountUtils.getActiveAccount(activity) != null) {
            try {
                account = AccountUtils.getAccount(accountManager, activity);
            } catch (IOException | AccountsException e) {
                // IOException or AccountsException from the lookup ends the load here with the
                // fallback data; no scope has been entered yet.
                return getAccountFailureData();
            }
        }
        if (account != null) {
            // Exit order mirrors entry, each in finally, so a throwing load cannot leave this
            // thread inside a block; a leftover account would make the next enterWith throw
            // IllegalStateException.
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
            // No account scope here; anything account-scoped requested during load(null) fails
            // with OutOfScopeException.
            contextScope.enter(getContext());
            try {
                return load(null);
            } finally {
                contextScope.exit(getContext());
            }
        }
    }

    protected abstract D getAccountFailureData();

    public abstract D load(Account account);
}
