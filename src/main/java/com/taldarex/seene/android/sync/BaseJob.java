package com.taldarex.seene.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.taldarex.seene.android.accounts.AccountScope;

import timber.log.Timber;

/**
 * A job of the app's {@link JobManager}, run for the account it was given, if any, inside that
 * account's scope. Only the account's name and type are kept with a persisted job; injected
 * fields are transient and injected again when the job is read back.
 */
public abstract class BaseJob extends Job {

    /**
     * Persisted jobs are serialized. A fixed id lets jobs saved before a change of this class be
     * read back.
     */
    private static final long serialVersionUID = 1L;

    @Inject
    transient Application application;

    @Inject
    transient AccountScope accountScope;

    /**
     * Transient like the injected fields, so it is made again on first use after a job is read
     * back.
     */
    private transient Handler handler;

    private String accountName;
    private String accountType;

    protected BaseJob(Params params) {
        super(params);
    }

    public void setAccount(Account account) {
        // Only name and type are kept, because an Account field would not survive persistence.
        this.accountName = account.name;
        this.accountType = account.type;
    }

    protected Context getContext() {
        return application;
    }

    /**
     * A handler of the main thread, for what must not run on the job's thread, such as toasts.
     */
    protected Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    @Override
    public void onAdded() {
        Timber.d("Job added: %s", getClass().getSimpleName());
    }

    @Override
    public final void onRun() throws Throwable {
        // A job that was never given an account runs outside any account scope.
        if (accountName == null) {
            run(null);
            return;
        }
        Account account = new Account(accountName, accountType);
        accountScope.enterWith(account, AccountManager.get(application));
        try {
            run(account);
        } finally {
            accountScope.exit();
        }
    }

    protected abstract void run(Account account) throws Throwable;

    /**
     * A failed run is tried again, up to the job queue's retry limit.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        Timber.w(throwable, "Job failed: %s", getClass().getSimpleName());
        // Every failure is retried, whatever its type.
        return true;
    }
}
