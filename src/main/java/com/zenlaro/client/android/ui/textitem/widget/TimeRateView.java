package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.screens.DateTimeValue;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;
import com.zenlaro.client.android.util.text.TextFormatter;

/**
 * Lists the date-times of a time rate item (type 22), one line each.
 */
public class TimeRateView extends LinearLayout {

    public TimeRateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Adds one text view per date-time; the caller removes the old ones first. */
    public void setup(Context context, Font font, byte alignment, DateTimeValue[] dateTimes) {
        for (DateTimeValue dateTime : dateTimes) {
            TextView text = new TextView(context);
            text.setText(TextFormatter.formatDateTime(dateTime, (byte) 67));
            ViewStyles.applyFontAndAlignment(text, font, alignment);
            addView(text);
        }
    }
}
