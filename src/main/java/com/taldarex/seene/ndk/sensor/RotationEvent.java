/*
 * Immutable event that carries one RotationValue from a sensor handler to the rotation listeners.
 */
package com.taldarex.seene.ndk.sensor;

public class RotationEvent {

  private final RotationValue rotationValue;

  public RotationEvent(RotationValue rotationValue) {
    this.rotationValue = rotationValue;
  }

  public RotationValue getRotationValue() {
    return rotationValue;
  }

  @Override
  public String toString() {
    return "RotationEvent{" +
        "rotationValue=" + rotationValue +
        '}';
  }
}
