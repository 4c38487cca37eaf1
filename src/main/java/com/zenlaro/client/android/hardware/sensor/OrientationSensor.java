package com.zenlaro.client.android.hardware.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells landscape from portrait by the accelerometer: gravity mostly along the device's x axis
 * means landscape for a device whose natural orientation is portrait. When the natural orientation
 * is landscape (swapped), the two are exchanged.
 */
public final class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private final Sensor sensor;
    private boolean swapped;
    private OrientationListener listener;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean hasSensor() {
        return sensor != null;
    }

    public void start(boolean swapped, OrientationListener listener) {
        this.swapped = swapped;
        this.listener = listener;
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = Math.abs(event.values[0]);
        float y = Math.abs(event.values[1]);
        if (x == y) {
            return;
        }
        if ((x > y) != swapped) {
            listener.onLandscapeOrientation();
        } else {
            listener.onPortraitOrientation();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
