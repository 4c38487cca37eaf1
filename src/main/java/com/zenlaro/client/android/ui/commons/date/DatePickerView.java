/*
 * Lets the user set a date, time or date-time through picker dialogs instead of typing. A click on
 * an editable view calls pick, which parses the shown text into a Calendar with the item type's
 * pattern and opens the date dialog, or only the time dialog for type 66. For type 67 the date
 * choice chains into pickTime on the same Calendar, so the picked date carries into the time step.
 * Each final choice goes through set, which formats with the same pattern and reports.
 */
package com.zenlaro.client.android.ui.commons.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.util.text.TextFormatter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (item type 65), time (66) or date-time (67) input: a click opens the picker dialogs, which
 * start at the shown value and whose choice sets the text and reports it.
 */
public class DatePickerView extends TextItemEditText implements View.OnClickListener {

    /**
     * Holds only the most recently opened dialog, so cleanup can dismiss just that one.
     */
    private Dialog dialog;

    public DatePickerView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (editable)
            pick();
    }

    private SimpleDateFormat format() {
        // Built per call from the item type's pattern; Locale.US keeps names and digits the same
        // whatever the device locale, so text written by set parses back in pick.
        return new SimpleDateFormat(TextFormatter.pattern(itemType), Locale.US);
    }

    private void pick() {
        final Calendar c = Calendar.getInstance();
        try {
            c.setTime(format().parse(getText().toString()));
        } catch (ParseException e) {
            // empty or unreadable text: the dialog starts at now
        }
        if (itemType == 66) {
            pickTime(c);
            return;
        }
        dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int year, int month, int day) {
                // The month is 0-based on both sides, so it passes through unchanged; hour and
                // minute keep their parsed values until the time step.
                c.set(year, month, day);
                if (itemType == 67)
                    pickTime(c);
                else
                    set(c);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private void pickTime(final Calendar c) {
        dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hour, int minute) {
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                set(c);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
        dialog.show();
    }

    private void set(Calendar c) {
        setText(format().format(c.getTime()));
        report();
    }

    /**
     * The shown value, in the item type's format.
     */
    public String getDateAsString() {
        return getText().toString();
    }

    /**
     * Dismisses an open picker dialog.
     */
    public void cleanup() {
        if (dialog != null)
            dialog.dismiss();
    }
}
