/*
 * Resizes a bitmap by one factor with filtering, rounding each side to the nearest pixel.
 */
package com.zenlaro.client.android.util.bitmap;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap scale(Bitmap bitmap, float factor) {
        // For example, 101x50 at 0.5 becomes 51x25, since 50.5 rounds up.
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * factor),
                Math.round(bitmap.getHeight() * factor), true);
    }
}
