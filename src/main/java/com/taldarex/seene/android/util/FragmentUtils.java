/*
 * Finds the object a fragment should call back: its parent fragment if that implements the given
 * type, else its activity if that does, else null.
 */
package com.taldarex.seene.android.util;

import android.support.v4.app.Fragment;

public class FragmentUtils {

  @SuppressWarnings("unchecked")
  public static <T> T getParent(Fragment frag, Class<T> callbackInterface) {
    Object callback = frag.getParentFragment();
    if (!callbackInterface.isInstance(callback)) {
      callback = frag.getActivity();
      if (!callbackInterface.isInstance(callback)) {
        callback = null;
      }
    }
    return (T) callback;
  }

}
