/*
 * Converts rotation-vector sensor samples into absolute orientation quaternions, optionally
 * re-expressed for a rotated display, and forwards each one to the listener as a RotationEvent.
 */
package com.taldarex.seene.ndk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

final class AbsoluteRotationHandler extends RotationSensorHandler {
  /**
   * Display rotation in degrees; a value of 0 skips the change of frame.
   */
  private int displayOrientation = 0;

  @Override
  public void onSensorChanged(SensorEvent event) {
    float[] quaternion = new float[4];
    // getQuaternionFromVector writes w first, so index 0 is the scalar part, which matches the q0
    // argument of Rotation.
    SensorManager.getQuaternionFromVector(quaternion, event.values);

    // Passing false skips normalisation, so the sensor quaternion is taken as unit length.
    Rotation q =
        new Rotation(quaternion[0], quaternion[1], quaternion[2], quaternion[3], false);

    if (displayOrientation != 0) {
      Vector3D axis = new Vector3D(0, 0, 1);

      Rotation s = new Rotation(axis, Math.toRadians(-displayOrientation));

      Rotation sInverse = new Rotation(axis, Math.toRadians(displayOrientation));

      // Conjugating by a rotation about z re-expresses the orientation in the screen's frame. For
      // example, at 90 degrees, s turns by -90 and sInverse by +90 about z.
      q = sInverse.applyTo(q.applyTo(s));
    }

    RotationValue r = new RotationValue(q, true);
    rotationEventListener.onRotationEvent(new RotationEvent(r));
  }

  @Override
  public void setDisplayOrientation(int displayOrientation) {
    this.displayOrientation = displayOrientation;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }
}
