package com.zenlaro.client.android.ui.util;

/**
 * Scales a width and height by one factor.
 */
public final class SizeCalculator {

    private SizeCalculator() {
    }

    public static Size calculate(int width, int height, float scale) {
        return new Size(Math.round(width * scale), Math.round(height * scale));
    }
}
