package com.google.vrtoolkit.cardboard.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.sensors.internal.OrientationEKF;

/**
 * Stands in for the Cardboard SDK's head tracker (com.google.vrtoolkit.cardboard.sensors): while
 * tracking, it feeds the gyroscope to its orientation tracker (field mTracker) and hands out the
 * head view, the inverse of the device's rotation.
 */
public class HeadTracker implements SensorEventListener {

    private final SensorManager sensorManager;
    private final OrientationEKF mTracker = new OrientationEKF();
    private boolean tracking;

    public HeadTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void startTracking() {
        // Only the gyroscope is registered in this stub; the SDK's head tracker also feeds the
        // accelerometer to its orientation filter.
        Sensor gyroscope = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) : null;
        if (!tracking && gyroscope != null) {
            tracking = sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stopTracking() {
        if (tracking) {
            sensorManager.unregisterListener(this);
            tracking = false;
        }
    }

    public void getLastHeadView(float[] headView, int offset) {
        float[] rotation = new float[16];
        mTracker.getRotation(rotation, 0);
        Matrix.transposeM(headView, offset, rotation, 0);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        mTracker.processGyro(event.values, event.timestamp);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
