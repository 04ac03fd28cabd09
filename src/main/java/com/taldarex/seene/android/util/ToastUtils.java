/*
 * Shows long toasts through Toaster, from a raw string, a string resource or an exception.
 */
package com.taldarex.seene.android.util;

import android.app.Activity;

public class ToastUtils {

  // Don't instantiate me.
  private ToastUtils() {
  }

  /**
   * Unlike the overloads below, this does not check the activity for null.
   */
  public static void show(Activity activity, String message) {
    Toaster.showLong(activity, message);
  }

  public static void show(Activity activity, int messageResId) {
    if (activity != null) {
      show(activity, activity.getString(messageResId));
    }
  }

  public static void show(Activity activity, Exception e, int fallbackMessage) {
    if (activity != null) {
      // ExceptionUtils picks the message, given the fallback resource.
      show(activity, ExceptionUtils.getMessage(activity, e, fallbackMessage));
    }
  }
}
