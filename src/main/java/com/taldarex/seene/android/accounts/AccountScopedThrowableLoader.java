/*
 * Throwable-reporting variant of AccountScopedLoader: load turns any exception from loadData into
 * the fallback data, first retrying once after a successful account update for unauthorized
 * errors, and keeps the last error for getException and clearException.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.content.Context;

import com.taldarex.seene.android.util.ThrowableLoader;

public abstract class AccountScopedThrowableLoader<D> extends AccountScopedLoader<D> implements
        ThrowableLoader<D> {

    /**
     * Shared fallback, returned both for account lookup failure and for loadData failures.
     */
    private final D data;

    private Exception exception;

    public AccountScopedThrowableLoader(Context context, D data) {
        super(context);
        this.data = data;
    }

    public AccountScopedThrowableLoader(Context context, D data, boolean forceAuthentication) {
        super(context, forceAuthentication);
        this.data = data;
    }

    @Override
    protected D getAccountFailureData() {
        return data;
    }

    @Override
    public D load(Account account) {
        // Reset on each load so a success leaves getException null.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            if (AccountUtils.isUnauthorized(e)) {
                // If the update fails or the error is not an authorization problem, the original
                // exception is stored.
                if (AccountUtils.updateAccount(account, activity)) {
                    try {
                        return loadData();
                    } catch (Exception e2) {
                        // A retry error overwrites the first one.
                        e = e2;
                    }
                }
            }
            exception = e;
            return data;
        }
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public Exception clearException() {
        // Returns and clears together so the same error is not reported twice.
        Exception e = exception;
        exception = null;
        return e;
    }

    @Override
    public abstract D loadData() throws Exception;
}
