/*
 * Formats a date-time value and shows it as plain text in the item's font.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.screens.DateTimeValue;
import com.movilitas.zenlaro.client.core.style.Font;
import com.zenlaro.client.android.ui.util.ViewStyles;
import com.zenlaro.client.android.util.text.TextFormatter;

/**
 * Shows the date and time of a date-time item (type 19).
 */
public class DateTimeTextView extends TextView {

    public DateTimeTextView(Context context) {
        super(context);
    }

    public void setup(Font font, DateTimeValue dateTime) {
        ViewStyles.applyFont(this, font);
        // The formatter gets type 67 (the date-time type) rather than this item's type 19, so the
        // value is shown as date and time.
        setText(TextFormatter.formatDateTime(dateTime, (byte) 67));
    }
}
