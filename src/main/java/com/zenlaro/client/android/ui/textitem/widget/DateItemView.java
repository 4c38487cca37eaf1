package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;

import com.zenlaro.client.android.ui.commons.date.DatePickerView;

/**
 * Date, time or date-time item of a form screen (item types 65, 66, 67).
 */
public class DateItemView extends DatePickerView {

    public DateItemView(Context context) {
        super(context);
    }
}
