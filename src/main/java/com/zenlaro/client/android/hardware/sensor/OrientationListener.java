package com.zenlaro.client.android.hardware.sensor;

/**
 * Told by the {@link OrientationSensor} how the device is held.
 */
public interface OrientationListener {

    void onLandscapeOrientation();

    void onPortraitOrientation();
}
