/*
 * Drives one Android rotation sensor and fans its converted events out to the registered
 * listeners. A RotationSensorHandler receives raw samples from SensorManager and calls back into
 * this service, which forwards each event to every listener in registration order. Adding a
 * listener starts the sensor, and removing the last listener stops it. If the device lacks the
 * requested sensor, start and stop do nothing and no events arrive.
 */
package com.taldarex.seene.ndk.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;

final class GyroscopeService implements RotationEventListener, RotationService {
  private static final int SENSOR_DELAY = SensorManager.SENSOR_DELAY_FASTEST;
  private final SensorManager sensorManager;
  private final RotationSensorHandler rotationSensorHandler;
  /**
   * Duplicates are rejected on add, so each listener receives each event once.
   */
  private final ArrayList<RotationEventListener> listeners = new ArrayList<>();
  /**
   * Null when the device has no sensor of the requested type; start and stop then return without
   * doing anything.
   */
  private Sensor rotationSensor;
  private boolean running;

  static GyroscopeService createAbsolute(Context context) {
    return new GyroscopeService(context, new AbsoluteRotationHandler(),
        Sensor.TYPE_ROTATION_VECTOR);
  }

  static GyroscopeService createRelative(Context context) {
    return new GyroscopeService(context, new RelativeRotationHandler(), Sensor.TYPE_GYROSCOPE);
  }

  private GyroscopeService(Context context, RotationSensorHandler rotationSensorHandler,
      int sensorType) {
    this.rotationSensorHandler = rotationSensorHandler;
    // The handler calls onRotationEvent on this service for every converted sample.
    this.rotationSensorHandler.setRotationEventListener(this);

    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    rotationSensor = sensorManager.getDefaultSensor(sensorType);
  }

  @Override
  public void onRotationEvent(RotationEvent e) {
    for (RotationEventListener l : listeners) {
      l.onRotationEvent(e);
    }
  }

  @Override
  public RotationService setDisplayOrientation(int displayOrientation) {
    rotationSensorHandler.setDisplayOrientation(displayOrientation);
    return this;
  }

  @Override
  public RotationService addRotationEventListener(RotationEventListener l) {
    if (!listeners.contains(l)) {
      listeners.add(l);
    }

    // Starts the sensor when at least one listener is present. Repeated start calls while running
    // have no effect.
    checkSensorListener();

    return this;
  }

  @Override
  public RotationService removeRotationEventLister(RotationEventListener l) {
    if (listeners.contains(l)) {
      listeners.remove(l);
    }

    // Stops the sensor once no listeners remain.
    checkSensorListener();

    return this;
  }

  @Override
  public RotationService start() {
    // The running flag keeps the handler from being registered twice.
    if (rotationSensor == null || running) {
      return this;
    }

    // SENSOR_DELAY_FASTEST requests samples as fast as the hardware delivers them.
    sensorManager.registerListener(rotationSensorHandler, rotationSensor, SENSOR_DELAY);
    running = true;

    return this;
  }

  @Override
  public RotationService stop() {
    if (rotationSensor == null || !running) {
      return this;
    }

    sensorManager.unregisterListener(rotationSensorHandler, rotationSensor);
    running = false;

    return this;
  }

  @Override
  public boolean isRunning() {
    return running;
  }

  private void checkSensorListener() {
    if (!listeners.isEmpty()) {
      start();
    } else {
      stop();
    }
  }
}
