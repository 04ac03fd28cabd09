package com.taldarex.seene.android.util;

import android.support.v4.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A support library {@link AsyncTaskLoader} that keeps the last result, hands it out again on a restart
 * without reloading, and loads again when its content changes.
 *
 * @param <D> type of the loaded data
 */
public abstract class SupportAsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public SupportAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            // A reset loader keeps nothing.
            return;
        }
        this.data = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        data = null;
    }
}
