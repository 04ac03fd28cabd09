/*
 * Runs a task body inside account and context scopes with no fallback data: account lookup errors
 * and any second failure of run propagate out of call.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Executor;

import roboguice.inject.ContextScope;
import roboguice.util.RoboAsyncTask;

/**
 * An account-scoped {@link RoboAsyncTask}. If an account is active (or authentication is forced),
 * it enters that account's scope; then it enters the context scope and runs the task body. An
 * {@link IOException} that indicates an authentication problem is retried once after the
 * account's credentials have been updated.
 *
 * @param <ResultT> type of the task result
 */
public abstract class AccountScopedTask<ResultT> extends RoboAsyncTask<ResultT> {

    /**
     * Not final, unlike the loaders; setForceAuthentication changes it for a later call.
     */
    private boolean forceAuthentication;

    @Inject
    Activity activity;

    @Inject
    AccountScope accountScope;

    @Inject
    ContextScope contextScope;

    protected AccountScopedTask(Context context) {
        this(context, false);
    }

    protected AccountScopedTask(Context context, boolean forceAuthentication) {
        super(context);
        this.forceAuthentication = forceAuthentication;
    }

    public AccountScopedTask(Context context, Executor executor) {
        this(context, executor, false);
    }

    public AccountScopedTask(Context context, Executor executor, boolean forceAuthentication) {
        super(context, executor);
        this.forceAuthentication = forceAuthentication;

    }

    @Override
    public final ResultT call() throws Exception {
        final AccountManager accountManager = AccountManager.get(activity);
        Account account = null;
        if (forceAuthentication || AccountUtils.getActiveAccount(activity) != null) {
            // No catch here: IOException or AccountsException from the lookup leaves call before
            // any scope is entered.
            account = AccountUtils.getAccount(accountManager, activity);
        }
        if (account != null) {
            accountScope.enterWith(account, accountManager);
            try {
                contextScope.enter(getContext());
                try {
                    return run(account);
                } catch (IOException e) {
                    if (AccountUtils.isUnauthorized(e)) {
                        if (AccountUtils.updateAccount(account, activity)) {
                            // The retry sits inside the catch, so if it throws too, that exception
                            // propagates and no further retry happens.
                            return run(account);
                        }
                    }
                    // Rethrown when the error is not an authorization problem or the account
                    // update fails.
                    throw e;
                } finally {
                    // Runs after the retry too, so the context scope is exited on every path
                    // before the account scope.
                    contextScope.exit(getContext());
                }
            } finally {
                accountScope.exit();
            }
        } else {
            contextScope.enter(getContext());
            try {
                // run(null) gets no retry, even for an unauthorized IOException.
                return run(null);
            } finally {
                contextScope.exit(getContext());
            }
        }
    }

    public boolean isForceAuthentication() {
        return forceAuthentication;
    }

    /**
     * Read only at the start of call, so a change affects later runs, not one already past the
     * lookup.
     */
    public void setForceAuthentication(boolean forceAuthentication) {
        this.forceAuthentication = forceAuthentication;
    }

    /**
     * The account is null when authentication is not forced and no account is active.
     */
    protected abstract ResultT run(Account account) throws Exception;
}
