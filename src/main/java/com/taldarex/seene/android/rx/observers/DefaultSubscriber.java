package com.taldarex.seene.android.rx.observers;

import rx.Subscriber;
import timber.log.Timber;

/**
 * A subscriber that ignores completion and logs errors, so subclasses override only what they
 * handle, usually {@link #onNext(Object)}.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
        // Nothing to do
    }

    @Override
    public void onError(Throwable e) {
        // getClass() is the subclass, so the log names the subscriber that failed. The error is
        // not rethrown.
        Timber.e(e, "Error in subscriber %s", getClass().getName());
    }

    @Override
    public void onNext(T t) {
        // Nothing to do
    }
}
