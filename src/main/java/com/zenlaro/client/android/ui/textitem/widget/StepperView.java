package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.movilitas.zenlaro.client.core.screens.models.listeners.ItemValueChangeListener;
import com.movilitas.zenlaro.client.core.style.Font;
import com.movilitas.zenlaro.client.core.style.InputStyle;
import com.movilitas.zenlaro.client.core.style.ScreenStyle;
import com.zenlaro.client.android.ui.util.ViewStyles;

import java.util.Hashtable;

/**
 * The stepper of types 20 and 21: a minus button, the value and a plus button, in a row. The
 * buttons change the value by the step within min..max; type 21 shows the value in an integer
 * edit text, type 20 in a plain text.
 */
public class StepperView extends LinearLayout implements View.OnClickListener {

    // setup gets no screen style, so the edit text is drawn in plain colours
    private static final ScreenStyle STYLE = new ScreenStyle(Color.BLACK, Color.WHITE, Color.LTGRAY);
    private static final InputStyle INPUT_STYLE = new InputStyle(Color.BLACK);

    public ItemValueChangeListener valueListener;

    private final TextItemEditText editText;

    private final TextView valueView;

    private final Button minus;

    private final Button plus;

    private int min;

    private int max;

    private int step;

    public StepperView(Context context, boolean withEditText) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        editText = withEditText ? new TextItemEditText(context) : null;
        valueView = withEditText ? editText : new TextView(context);
        minus = button("-");
        plus = button("+");
        addView(minus);
        addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plus);
        if (withEditText) {
            // focus moves past the buttons into the edit text, which reports for the stepper
            setFocusable(true);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            editText.valueListener = new ItemValueChangeListener() {
                @Override
                public void onValueChanged(View v, Object data) {
                    valueListener.onValueChanged(StepperView.this, getValue());
                }
            };
        }
    }

    private Button button(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setFocusable(false);
        button.setOnClickListener(this);
        return button;
    }

    /** A button changes the value by the step, up for plus and down for minus. */
    @Override
    public void onClick(View v) {
        int direction = v == plus ? 1 : -1;
        int value = Math.max(min, Math.min(max, parse(getValue(), min) + direction * step));
        valueView.setText(String.valueOf(value));
        valueListener.onValueChanged(this, getValue());
    }

    public void setup(String value, int min, int max, int step, byte stepperMode, boolean editable, Font font,
                      byte alignment, int highlightColor, boolean highlighted,
                      Hashtable<String, String> clientSettings) {
        this.min = min;
        this.max = max;
        this.step = step;
        String text = String.valueOf(parse(value, min));
        if (editText != null) {
            editText.setup((byte) 2, editable, highlighted, highlightColor, text, font, alignment, STYLE,
                    INPUT_STYLE, false, null, clientSettings);
        } else {
            valueView.setText(text);
            ViewStyles.applyFontAndAlignment(valueView, font, alignment);
            if (highlighted) {
                valueView.setBackgroundColor(highlightColor);
            }
        }
        minus.setEnabled(editable);
        plus.setEnabled(editable);
    }

    private static int parse(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The edit text of type 21, null for type 20. */
    public TextItemEditText getStepperEditText() {
        return editText;
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    /** Passes the check on to the edit text's valid flag. */
    public void validate() {
        if (editText != null) {
            editText.valid = isValid();
        }
    }

    /** True when the value is an integer within min..max. */
    public boolean isValid() {
        int value = parse(getValue(), min - 1);
        return value >= min && value <= max;
    }
}
