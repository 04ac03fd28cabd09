/*
 * Base for sensor listeners that turn raw samples into RotationEvents and pass them to a single
 * rotation listener, which is NONE until set. Subclasses must also accept a display orientation.
 */
package com.taldarex.seene.ndk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

abstract class RotationSensorHandler implements SensorEventListener {
  protected RotationEventListener rotationEventListener = RotationEventListener.NONE;

  public void setRotationEventListener(RotationEventListener l) {
    this.rotationEventListener = l;
  }

  @Override
  public abstract void onSensorChanged(SensorEvent event);

  @Override
  public abstract void onAccuracyChanged(Sensor sensor, int accuracy);

  public abstract void setDisplayOrientation(int displayOrientation);
}
