package com.zenlaro.client.android.hardware.sensor;

/**
 * How the device is held, as reported by the {@link OrientationSensor}.
 */
public enum Orientation {
    LANDSCAPE,
    PORTRAIT
}
