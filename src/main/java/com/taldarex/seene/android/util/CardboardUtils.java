package com.taldarex.seene.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Utility class for Cardboard.
 */
public class CardboardUtils {

  /**
   * Scaled by the screen width in pixels, for example 1080 px gives an offset of about 0.0324.
   */
  private static final float VIEW_OFFSET_FACTOR = 3e-05f;
  private static final int[] REQUIRED_SENSORS = new int[] {
      Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD
  };

  /**
   * Detect device compatibility with Cardboard (based on available sensors and whether the device
   * is a phone).
   *
   * @param context the context
   * @return whether Cardboard is compatible
   */
  public static boolean isCompatible(Context context) {
    // Tablets, meaning large or extra-large screen layouts, are always reported incompatible.
    if (context == null || isTablet(context)) {
      return false;
    }

    SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    boolean compatible = true;
    // Every listed sensor must exist; the first missing one makes the device incompatible.
    for (int sensorType : REQUIRED_SENSORS) {
      Sensor sensor = sm.getDefaultSensor(sensorType);
      if (sensor == null) {
        compatible = false;
        break;
      }
    }
    return compatible;
  }
  
  private static boolean isTablet(Context context) {
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static float calculateViewOffsetX(Context context) {
    float width = UIUtils.getScreenSize(context).x;
    return width * VIEW_OFFSET_FACTOR;
  }

  private CardboardUtils() {
  }
}
