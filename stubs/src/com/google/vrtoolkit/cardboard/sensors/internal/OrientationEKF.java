package com.google.vrtoolkit.cardboard.sensors.internal;

import android.opengl.Matrix;

/**
 * Stands in for the Cardboard SDK's orientation filter
 * (com.google.vrtoolkit.cardboard.sensors.internal): integrates gyroscope rates into the device's
 * rotation, with no drift correction; reset() makes the current pose the origin.
 */
public class OrientationEKF {

    private final float[] rotation = new float[16];
    private long lastTimestamp;

    public OrientationEKF() {
        reset();
    }

    public synchronized void reset() {
        Matrix.setIdentityM(rotation, 0);
        lastTimestamp = 0;
    }

    /**
     * Rates in rad/s about the device's x, y and z axes; timestamp in nanoseconds.
     */
    public synchronized void processGyro(float[] gyro, long timestamp) {
        if (lastTimestamp != 0) {
            float dt = (timestamp - lastTimestamp) * 1e-9f;
            float rate = Matrix.length(gyro[0], gyro[1], gyro[2]);
            if (rate > 0 && dt > 0) {
                Matrix.rotateM(rotation, 0, (float) Math.toDegrees(rate * dt),
                        gyro[0] / rate, gyro[1] / rate, gyro[2] / rate);
            }
        }
        lastTimestamp = timestamp;
    }

    public synchronized void getRotation(float[] rotation, int offset) {
        System.arraycopy(this.rotation, 0, rotation, offset, 16);
    }
}
