/*
 * Callback for rotation events. NONE is a do-nothing listener used as the default, so handlers
 * need no null checks.
 */
package com.taldarex.seene.ndk.sensor;

public interface RotationEventListener {
  RotationEventListener NONE = new RotationEventListener() {
    @Override
    public void onRotationEvent(RotationEvent e) {

    }
  };

  void onRotationEvent(RotationEvent e);
}
