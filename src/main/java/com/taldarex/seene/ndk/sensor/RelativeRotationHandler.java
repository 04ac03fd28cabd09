package com.taldarex.seene.ndk.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

import org.apache.commons.math3.geometry.euclidean.threed.Rotation;
import org.apache.commons.math3.geometry.euclidean.threed.Vector3D;

/**
 * Integrates gyroscope rates into per-sample delta rotations rather than an accumulated
 * orientation.
 */
final class RelativeRotationHandler extends RotationSensorHandler {
  private static final float EPSILON = 0.00001f;
  /**
   * Event timestamps are nanoseconds; e.g. a gap of 5,000,000 ns becomes 0.005 s.
   */
  private static final float NS2S = 1.0f / 1000000000.0f;
  private long lastTimestamp;
  private int displayOrientation = 0;

  @Override
  public void onSensorChanged(SensorEvent event) {
    long currTimestamp = event.timestamp;
    // The first sample only records its timestamp, because no interval exists yet.
    if (lastTimestamp != 0) {
      // Time since the previous sample, in seconds.
      float dT = (currTimestamp - lastTimestamp) * NS2S;

      float axisX = event.values[0];
      float axisY = event.values[1];
      float axisZ = event.values[2];

      // Calculate the angular speed of the sample
      float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);

      // Normalize the rotation vector if it's big enough to get the
      // axis
      if (omegaMagnitude > EPSILON) {
        axisX /= omegaMagnitude;
        axisY /= omegaMagnitude;
        axisZ /= omegaMagnitude;
      }

      // Integrate around this axis with the angular speed by the
      // timestep
      // in order to get a delta rotation from this sample over the
      // timestep, as a quaternion.
      float thetaOverTwo = omegaMagnitude * dT / 2.0f;
      float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
      float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

      Rotation dq =
          new Rotation(cosThetaOverTwo, sinThetaOverTwo * axisX, sinThetaOverTwo * axisY,
              sinThetaOverTwo * axisZ, false);

      if (displayOrientation != 0) {
        Vector3D axis = new Vector3D(0, 0, 1);

        Rotation s = new Rotation(axis, Math.toRadians(-displayOrientation));

        Rotation sInverse = new Rotation(axis, Math.toRadians(displayOrientation));

        // Same display frame correction as the absolute handler, applied to each delta.
        dq = sInverse.applyTo(dq.applyTo(s));
      }

      // Marked relative so consumers compose it onto their own orientation.
      RotationValue r = new RotationValue(dq, false);
      rotationEventListener.onRotationEvent(new RotationEvent(r));
    }
    // Updated every sample so each delta covers only the latest interval.
    lastTimestamp = currTimestamp;
  }

  @Override
  public void setDisplayOrientation(int displayOrientation) {
    this.displayOrientation = displayOrientation;
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }
}
