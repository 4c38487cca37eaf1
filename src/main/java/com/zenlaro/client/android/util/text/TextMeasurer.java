/*
 * Measures a text's width with a fresh Paint, sized by converting the font's sp size through the
 * display metrics.
 */
package com.zenlaro.client.android.util.text;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.movilitas.zenlaro.client.core.style.Font;

/**
 * Measures the width in pixels of a text in a font; size 0 is 14 sp.
 */
public final class TextMeasurer {

    private TextMeasurer() {
    }

    public static int measure(String text, Font font, Context context) {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, font.size > 0 ? font.size : 14,
                context.getResources().getDisplayMetrics()));
        // Only the font's style is used here; its name does not change the typeface.
        paint.setTypeface(Typeface.defaultFromStyle(font.style));
        // Rounding up means the result never falls short of the measured width: 41.2 px gives 42.
        return (int) Math.ceil(paint.measureText(text));
    }
}
