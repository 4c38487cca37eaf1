package com.zenlaro.client.android.util.graphics;

import android.content.Context;

/**
 * The size in pixels at which a drawable resource is drawn.
 */
public final class DrawableDimensions {

    public final int width;

    private DrawableDimensions(int width) {
        this.width = width;
    }

    public static DrawableDimensions forResource(Context context, int id) {
        return new DrawableDimensions(context.getResources().getDrawable(id, null).getIntrinsicWidth());
    }
}
