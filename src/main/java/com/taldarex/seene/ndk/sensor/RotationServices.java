/*
 * Lazily creates one shared relative service, backed by the gyroscope, and one shared absolute
 * service, backed by the rotation vector, and returns the same instance on later calls.
 */
package com.taldarex.seene.ndk.sensor;

import android.content.Context;

public class RotationServices {

  private static RotationService relativeServiceInstance;
  private static RotationService absoluteServiceInstance;

  public static RotationService relativeFor(Context context) {
    // The context is used only on the first call. Later calls return the cached service, whatever
    // context they pass.
    if (relativeServiceInstance == null) {
      relativeServiceInstance = GyroscopeService.createRelative(context);
    }
    return relativeServiceInstance;
  }

  public static RotationService absoluteFor(Context context) {
    if (absoluteServiceInstance == null) {
      absoluteServiceInstance = GyroscopeService.createAbsolute(context);
    }
    return absoluteServiceInstance;
  }

  private RotationServices() {

  }
}
