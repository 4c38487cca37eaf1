package com.movilitas.zenlaro.client.core.screens;

/**
 * A point in time of a date-time item, in epoch milliseconds.
 */
public class DateTimeValue {

    public final long time;

    public DateTimeValue(long time) {
        this.time = time;
    }
}
