/*
 * Support-loader variant that turns failures into fallback data: load calls loadData, retries once
 * after a successful account update for an unauthorized error, and stores the final exception for
 * getException and clearException.
 */
package com.taldarex.seene.android.accounts;

import android.accounts.Account;
import android.content.Context;

import com.taldarex.seene.android.util.ThrowableLoader;

public abstract class AccountScopedSupportThrowableLoader<D> extends
        AccountScopedSupportLoader<D> implements ThrowableLoader<D> {

    /**
     * Returned on any failure, including account lookup failure, so callers see the same fallback
     * either way.
     */
    private final D data;

    private Exception exception;

    public AccountScopedSupportThrowableLoader(Context context, D data) {
        super(context);
        this.data = data;
    }

    public AccountScopedSupportThrowableLoader(Context context, D data, boolean forceAuthentication) {
        super(context, forceAuthentication);
        this.data = data;
    }

    @Override
    protected D getAccountFailureData() {
        return data;
    }

    @Override
    public D load(Account account) {
        // Cleared first so a successful load reports no error left from an earlier run.
        exception = null;
        try {
            return loadData();
        } catch (Exception e) {
            if (AccountUtils.isUnauthorized(e)) {
                // Retries only with a real account whose update succeeded; otherwise the first
                // error is stored.
                if (account != null && AccountUtils.updateAccount(account, activity)) {
                    try {
                        return loadData();
                    } catch (Exception e2) {
                        // A retry failure replaces the original error, so the stored exception is
                        // the latest one.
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
        // Returns and clears in one step, so an error is handled once.
        Exception e = exception;
        exception = null;
        return e;
    }

    @Override
    public abstract D loadData() throws Exception;

}
