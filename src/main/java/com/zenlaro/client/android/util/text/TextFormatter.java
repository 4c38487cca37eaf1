package com.zenlaro.client.android.util.text;

import com.movilitas.zenlaro.client.core.screens.DateTimeValue;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats item values for display.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    /** The value pattern of date (25, 65), time (26, 66) and date-time items. */
    public static String pattern(byte itemType) {
        return itemType == 25 || itemType == 65 ? "yyyy-MM-dd" : itemType == 26 || itemType == 66 ? "HH:mm" : "yyyy-MM-dd HH:mm";
    }

    /**
     * Without a display format the value is shown as it is. Date and time outputs (25, 26, 27)
     * take the format as a date pattern, other types as a java.util.Formatter pattern, both in the
     * default locale and time zone.
     */
    public static String format(Locale locale, TimeZone zone, byte itemType, String value, String displayFormat) {
        if (displayFormat == null || value.length() == 0) {
            return value;
        }
        if (itemType >= 25 && itemType <= 27) {
            try {
                return new SimpleDateFormat(displayFormat).format(new SimpleDateFormat(pattern(itemType)).parse(value));
            } catch (ParseException e) {
                return value;
            }
        }
        return String.format(displayFormat, value);
    }

    public static String formatDateTime(DateTimeValue dateTime, byte itemType) {
        return dateTime == null ? "" : new SimpleDateFormat(pattern(itemType)).format(new Date(dateTime.time));
    }
}
