/*
 * Receives the outcome of an asynchronous task: a result, a failure, or cancellation.
 */
package com.taldarex.seene.android.util;

public interface FutureCallback<T> {

    void completed(T result);
    void failed(Exception e);
    void cancelled();

}
