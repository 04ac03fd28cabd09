package com.taldarex.seene.android.util;

/**
 * Loader that keeps the exception thrown while loading data.
 *
 * @param <D> type of the loaded data
 */
public interface ThrowableLoader<D> {
  /**
   * Exceptions thrown here are meant to be kept and exposed through getException.
   */
  D loadData() throws Exception;

  Exception clearException();

  Exception getException();
}
