/*
 * Timber tree that keeps the most recent 200 formatted log lines in memory and, through update,
 * copies them into a Bugsnag error's Log tab; error logs with a throwable also send that throwable
 * to Bugsnag. Every level funnels into logMessage, which formats, stamps and appends under a lock
 * on the buffer it shares with update.
 */
package com.taldarex.seene.android.util;

import android.util.Log;

import com.bugsnag.android.Bugsnag;

import java.util.ArrayDeque;
import java.util.Deque;

import timber.log.Timber;

/**
 * A {@link timber.log.Timber.Tree} which stores the last log messages to be sent with an exception.
 */
public final class BugsnagTree extends Timber.HollowTree {

  private static final int BUFFER_SIZE = 200;

  /**
   * Capacity is one over the limit because logMessage adds before trimming, so the deque briefly
   * holds 201 entries.
   */
  private final Deque<String> buffer = new ArrayDeque<String>(BUFFER_SIZE + 1);

  @Override
  public void d(String message, Object... args) {
    logMessage(Log.DEBUG, message, args);
  }

  @Override
  public void d(Throwable t, String message, Object... args) {
    logMessage(Log.DEBUG, message, args);
  }

  @Override
  public void i(String message, Object... args) {
    logMessage(Log.INFO, message, args);
  }

  @Override
  public void i(Throwable t, String message, Object... args) {
    logMessage(Log.INFO, message, args);
  }

  @Override
  public void w(String message, Object... args) {
    logMessage(Log.WARN, message, args);
  }

  @Override
  public void w(Throwable t, String message, Object... args) {
    logMessage(Log.WARN, message, args);
  }

  @Override
  public void e(String message, Object... args) {
    logMessage(Log.ERROR, message, args);
  }

  @Override
  public void e(Throwable t, String message, Object... args) {
    logMessage(Log.ERROR, message, args);
    Bugsnag.notify(t);
  }

  private void logMessage(int priority, String message, Object... args) {
    // Formatting only when arguments exist keeps a literal percent sign in a plain message from
    // being parsed as a format specifier.
    if (args.length > 0) {
      message = String.format(message, args);
    }
    message = System.currentTimeMillis() + " " + priorityToString(priority) + " " + message;
    synchronized (buffer) {
      buffer.addLast(message);
      if (buffer.size() > BUFFER_SIZE) {
        buffer.removeFirst();
      }
    }
  }

  public void update(com.bugsnag.android.Error error) {
    synchronized (buffer) {
      int i = 1;
      for (String message : buffer) {
        // Keys are zero-padded from 001, oldest line first, so at most 200 entries sort in order.
        error.addToTab("Log", String.format("%03d", i++), message);
      }
    }
  }

  private static String priorityToString(int priority) {
    switch (priority) {
      case Log.DEBUG:
        return "D";
      case Log.INFO:
        return "I";
      case Log.WARN:
        return "W";
      case Log.ERROR:
        return "E";
      default:
        return String.valueOf(priority);
    }
  }

}
