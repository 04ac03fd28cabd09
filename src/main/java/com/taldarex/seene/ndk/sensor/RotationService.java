/*
 * Fluent interface for a rotation source: each mutator returns the service so calls can be
 * chained. Listeners receive RotationEvents while the service runs.
 */
package com.taldarex.seene.ndk.sensor;

public interface RotationService {
  RotationService setDisplayOrientation(int displayOrientation);

  RotationService addRotationEventListener(RotationEventListener l);

  RotationService removeRotationEventLister(RotationEventListener l);

  RotationService start();

  RotationService stop();

  boolean isRunning();
}
