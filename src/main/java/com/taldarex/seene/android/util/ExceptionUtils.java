/*
 * Maps known exception types to user-facing string resources, falling back to a caller-supplied
 * default, and pulls a stored exception out of a loader that implements ThrowableLoader.
 */
package com.taldarex.seene.android.util;

import android.accounts.AccountsException;
import android.content.Context;
import android.text.TextUtils;

import com.taldarex.seene.android.core.R;
import com.taldarex.seene.api.client.RequestException;
import com.taldarex.seene.ndk.camera.CameraException;
import com.taldarex.seene.ndk.camera.UnsupportedCameraException;

import java.net.UnknownHostException;

public class ExceptionUtils {

  public static String getMessage(Context context, Exception e, int defaultMessageResId) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }

    // A resource id of -1 means no default, so an unmatched exception yields null.
    String defaultMessage = defaultMessageResId != -1 ? context.getString(defaultMessageResId) : null;
    return getMessage(context, e, defaultMessage);
  }

  public static String getMessage(Context context, Exception e, String defaultMessage) {
    if (context == null) {
      throw new IllegalArgumentException("Context cannot be null");
    }

    String message = null;
    if (e instanceof RequestException || e instanceof UnknownHostException) {
      message = context.getString(R.string.error_network);
    } else if (e instanceof AccountsException) {
      message = context.getString(R.string.error_account_required);
    } else if (e instanceof UnsupportedCameraException) {
      message = context.getString(R.string.error_capture_hardware_unsupported);
    } else if (e instanceof CameraException) {
      message = context.getString(R.string.error_camera_access);
    }

    // Any exception outside these types, including null, ends up with defaultMessage.
    if (TextUtils.isEmpty(message)) {
      message = defaultMessage;
    }
    return message;
  }

  public static Exception getException(android.support.v4.content.Loader loader) {
    // A null loader or one that is not a ThrowableLoader gives null; otherwise the result of
    // clearException is returned.
    return loader instanceof ThrowableLoader ? ((ThrowableLoader) loader).clearException() : null;
  }

  public static Exception getException(android.content.Loader loader) {
    return loader instanceof ThrowableLoader ? ((ThrowableLoader) loader).clearException() : null;
  }

  private ExceptionUtils() {
  }

}
